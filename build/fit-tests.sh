#!/usr/bin/env bash
# Keeps out of the test build the test files that do not compile because the classes they test are
# still out of the build: rewrites build/tests-out-of-build.txt until `mvn test-compile` passes.
set -u
list=build/tests-out-of-build.txt
head -1 $list > $list.new; mv $list.new $list
# The manifest's application class starts before every test: while it is out of the build, no test can run.
if grep -qx "com/cysario/fly/app/FlyApp.java" build/out-of-build.txt; then
  echo "# com.cysario.fly.app.FlyApp, the application every test starts, is out of the build" >> $list
  (cd src/test/java && find . -name '*.java' | sed 's#^\./##' | sort) >> $list
fi
for round in $(seq 1 15); do
  out=$(mvn -B -q test-compile 2>&1) && { echo "fit-tests: test-compile passes; $(($(wc -l < $list) - 1)) test file(s) out"; exit 0; }
  new=$(echo "$out" | grep -oE "/test-src-in-build/[^ :\[]+\.java" | sed 's#.*/test-src-in-build/##' | sort -u)
  [ -n "$new" ] || { echo "$out" | tail -30; exit 1; }
  echo "$new" >> $list
done
exit 1
