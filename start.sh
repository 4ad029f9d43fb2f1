#!/usr/bin/env bash
# Starts the program: the stub OA server on this machine, then the app under Robolectric (AppLauncher), which
# prints what the screen shows. Optional steps for a person's hands, e.g.
#   ./start.sh 'type:et_username=zhangwei;type:et_password=123456;click:btn_login;wait:5000'
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile
stubs/oa-server/run.sh > target/oaserver.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 100); do
  curl -s http://127.0.0.1:8089/ping > /dev/null && break
  sleep 0.3
done
mvn -q -B surefire:test -Dtest=AppLauncher -Dsteps="${1:-}" 2>&1 | grep -E '^SCREEN|ERROR|Exception' || true
