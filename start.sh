#!/usr/bin/env bash
# Starts the app in its host (Robolectric) with the stub server of stubs/ up; see README.
set -euo pipefail
cd "$(dirname "$0")"
port="${STUB_PORT:-8765}"
python3 stubs/server.py "$port" 2>/tmp/xhz-stub.log &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
mvn -q -Pstart -Dstub.port="$port" test -DfailIfNoTests=false
echo "screenshots: target/home-first-run.png, target/home.png"
