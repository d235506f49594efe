#!/bin/bash
# Team helper: compiles all of src/main/java (no kapt, no tests) and prints the errors, optionally
# only those whose line contains $1. Builds are serialized with a lock.
cd "$(dirname "$0")/.." || exit 1
exec 9>/tmp/ixroro-build.lock
flock 9
log=/tmp/ixroro-check.$$.log
mvn -o -B compile -Pcheck -Dapp.sources=all > "$log" 2>&1
rc=$?
grep -E '^(\[ERROR\] |e: |\[exec\] )' "$log" | grep -vE 'Re-run Maven|Help 1|^\[ERROR\] *$|To see the full|For more information|After correcting|mvn <args>' | grep -- "${1:-}" | sed 's|file:///work/main/src/main/java/||' | head -${LIMIT:-150}
echo "exit=$rc (full log: $log)"
