#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from ${project.basedir}.
# $1 = ActionBarSherlock .aar; $2... = test-only .aar files (androidx.test:monitor)
set -e
abs=$1; shift
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar/abs target/generated-sources/r target/classes target/test-classes
unzip -q -o "$abs" -d target/aar/abs
# the AAR's classes.jar: ABS onto the main class path, the test AARs onto the test class path
unzip -q -o target/aar/abs/classes.jar -x 'META-INF/*' -d target/classes
for aar in "$@"; do
  unzip -q -o -p "$aar" classes.jar > target/aar/t.jar
  unzip -q -o target/aar/t.jar -x 'META-INF/*' -d target/test-classes
done
# R.java for the app and for ABS + binary resources apk for Robolectric
aapt package -f -m --auto-add-overlay --extra-packages com.actionbarsherlock \
  -M src/main/AndroidManifest.xml -S src/main/res -S target/aar/abs/res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ 2> target/aapt.log \
  || { grep -v 'libpng warning' target/aapt.log >&2; exit 1; }
