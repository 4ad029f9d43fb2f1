#!/usr/bin/env bash
# Starts the program: the stub OA server on this machine, then the app under Robolectric (AppLauncher), which
# prints what the screen shows and, where Robolectric can draw (its native graphics: Linux and Windows on x86-64,
# macOS), saves a picture of it. Optional steps for a person's hands, e.g.
#   ./start.sh 'type:et_username=zhangwei;type:et_password=123456;click:btn_login;wait:5000'
set -euo pipefail
cd "$(dirname "$0")"
# one build, before the server starts: a build while the app runs would replace the classes under it
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/oaserver-cp.txt \
  2>&1 | sed 's/\x1b\[[0-9;]*m//g'
if curl -sf http://127.0.0.1:8089/ping > /dev/null; then
  echo "port 8089 is taken: another stub server answers there" >&2
  exit 1
fi
java -cp "target/test-classes:$(cat target/oaserver-cp.txt)" oaserver.OaServer > target/oaserver.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until curl -sf http://127.0.0.1:8089/ping > /dev/null; do
  if ! kill -0 $server 2>/dev/null; then
    echo "the stub server did not start:" >&2
    cat target/oaserver.log >&2
    exit 1
  fi
  sleep 0.3
done
graphics=LEGACY
case "$(uname -s)-$(uname -m)" in
  Linux-x86_64|Darwin-*|MINGW*-x86_64|MSYS*-x86_64|CYGWIN*-x86_64) graphics=NATIVE ;;
esac
mvn -q -B surefire:test -Dtest=AppLauncher -Dsteps="${1:-}" -Drobolectric.graphicsMode=$graphics 2>&1 \
  | grep -E '^(SCREEN|PICTURE|\[ERROR\] )' || true
