#!/bin/bash
# The start: builds what it needs, then launches the app in Robolectric against the backend stand-in
# (src/test/kotlin/com/ixroro/StartApp.kt). The screen's PNG goes to app/target/screen.png.
set -e
cd "$(dirname "$0")/.."
mvn -B -q install -DskipTests
mvn -B -pl app surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
