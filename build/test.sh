#!/bin/bash
# Team helper: runs the test classes matching $1 (a -Dtest pattern), serialized with a lock. The
# main code is rebuilt first when src/main, stubs/libs or the build changed since its last build.
cd "$(dirname "$0")/.." || exit 1
exec 9>/tmp/ixroro-build.lock
flock 9
log=/tmp/ixroro-test.$$.log
stamp=app/target/.main-built
if [ ! -f $stamp ] || [ -n "$(find src/main stubs/libs pom.xml app/pom.xml build -newer $stamp -type f -not -path "*/target/*" 2>/dev/null | head -1)" ]; then
  touch /tmp/ixroro-stamp.$$
  if ! mvn -o -B install -Dmaven.test.skip=true > "$log" 2>&1; then
    grep -E '^\[ERROR\] |^e: ' "$log" | grep -vE 'Re-run|Help 1|full stack|more information|After correcting|mvn <args>|^\[ERROR\] *$' | sed 's|file:///work/main/||' | head -60
    echo "MAIN BUILD FAILED (log: $log)"; exit 1
  fi
  mv /tmp/ixroro-stamp.$$ $stamp
fi
mvn -o -B -pl app resources:testResources kotlin:test-compile@test-compile surefire:test -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false >> "$log" 2>&1
rc=$?
grep -E '^\[ERROR\] /|^e: |Tests run:|FAIL' "$log" | sed 's|/work/main/||' | head -40
for f in $(grep -l -E '<<< (FAILURE|ERROR)' app/target/surefire-reports/*.txt 2>/dev/null); do
  grep -vE '^\s+at (org.junit|org.robolectric|java.base|jdk.internal|com.google.common|org.apache)' "$f" | head -${LINES_PER_FAILURE:-40}
done
echo "exit=$rc (full log: $log)"
