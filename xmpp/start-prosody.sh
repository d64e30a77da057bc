#!/usr/bin/env bash
# Starts a local Prosody (127.0.0.1:5222, domain "localhost") and registers the portal
# stand-in's users (stubs/portal/users.txt) with their passwords. Safe to run twice.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
CFG="$HERE/prosody.cfg.lua"
RUN="$HERE/../.run/xmpp"

if ! command -v prosody >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q >/dev/null
  apt-get install -y -q --no-install-recommends prosody lua-unbound >/dev/null
  /etc/init.d/prosody stop >/dev/null 2>&1 || true
fi

mkdir -p "$RUN/data"
cd "$RUN"
port_up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
alive() { [ -r "/proc/$1/status" ] && ! grep -q '^State:.*Z' "/proc/$1/status"; }
PID=$(cat data/prosody.pid 2>/dev/null || true)

grep -v '^#' "$HERE/../stubs/portal/users.txt" | while IFS=: read -r name pw _; do
  [ -n "$name" ] && prosodyctl --config "$CFG" register "$name" localhost "$pw"
done

if [ -n "$PID" ] && alive "$PID"; then
  echo "prosody already running (pid $PID)"
elif port_up; then
  echo "127.0.0.1:5222 is held by another process; stop it first" >&2
  exit 1
else
  setsid nohup prosody -F --config "$CFG" >prosody.log 2>&1 </dev/null &
  PID=$!
fi

for _ in $(seq 1 100); do
  port_up && { echo "prosody up on 127.0.0.1:5222 (pid $PID)"; exit 0; }
  alive "$PID" || break
  sleep 0.1
done
echo "prosody did not open 5222; log:" >&2; tail -20 prosody.log >&2; exit 1
