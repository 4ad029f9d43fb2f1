#!/usr/bin/env bash
# Starts the stub OA server (oaserver.OaServer) on 127.0.0.1, port 8089 unless told otherwise.
# Run from anywhere; JVM options go through, e.g.  stubs/oa-server/run.sh -Doaserver.port=9000
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B -o test-compile
mvn -q -B -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/oaserver-cp.txt
exec java "$@" -cp "target/test-classes:$(cat target/oaserver-cp.txt)" oaserver.OaServer
