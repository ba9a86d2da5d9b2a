#!/usr/bin/env bash
# The start: builds the app, starts the broker and the stand-ins (stubs/), and runs the app under Robolectric from
# its launcher screen. Commands come from standard input (see stubs/outside/host/AppHost.java), or from a file:
#   bash start.sh                 # type commands
#   bash start.sh stubs/data/login.txt
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile
cp="target/test-classes:target/classes:$(cat target/test-classpath.txt)"
if [[ $# -gt 0 ]]; then exec < "$1"; fi
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$cp" host.AppHost
