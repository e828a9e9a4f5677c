#!/usr/bin/env bash
# Runs a Maven command with the stand-in web server (server.py) beside it: starts the server on a
# free loopback port, appends -Dtoolkit.server=<its address> to the command, stops it afterwards.
# Example: bash stubs/server/with-server.sh mvn -B test
set -euo pipefail
out=$(mktemp)
python3 "$(dirname "$0")/server.py" "${TOOLKIT_PORT:-0}" >"$out" &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$out"' EXIT
for _ in $(seq 100); do
  [ -s "$out" ] && break
  sleep 0.1
done
[ -s "$out" ] || { echo "the stand-in server did not start" >&2; exit 1; }
"$@" -Dtoolkit.server="$(head -n 1 "$out")"
