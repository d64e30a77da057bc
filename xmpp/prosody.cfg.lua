-- Local XMPP server for tests and runs: 127.0.0.1:5222, domain "localhost",
-- no TLS, SASL PLAIN over plaintext. Only for this machine.
-- Relative paths resolve against the run directory (start-prosody.sh cd's into it).
run_as_root = true
data_path = "data"
pidfile = "prosody.pid"
log = { { levels = { min = "info" }; to = "console" } }
certificates = "."

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"
