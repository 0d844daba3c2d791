#!/usr/bin/env bash
# Compiles src/main/java whole, the pom's pending list ignored (-Pfull), and prints the error counts.
# kotlinc runs first and javac only once Kotlin passes; while Kotlin fails, javac is run here on its
# own over every .java file (Kotlin's types then unresolved) so that Java's errors show too.
# usage: tools/full-compile.sh   (logs in target/full-compile.log and target/javac-only.log)
set -uo pipefail
cd "$(dirname "$0")/.."
LOG=target/full-compile.log
mkdir -p target
mvn -B -Pfull compile >"$LOG" 2>&1
status=$?
kotlin=$(grep -cE '^\[ERROR\] file://.*\.kt:[0-9]+:[0-9]+ ' "$LOG")
if [ "$kotlin" -gt 0 ]; then
  mvn -B -q -Pfull dependency:build-classpath -Dmdep.includeScope=compile \
      -Dmdep.outputFile=target/compile-classpath.txt >/dev/null 2>&1
  rm -rf target/javac-only; mkdir -p target/javac-only
  find src/main/java target/generated-sources/r stubs/libs -name '*.java' 2>/dev/null > target/javac-only.files
  javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d target/javac-only \
      -cp "target/classes:$(cat target/compile-classpath.txt)" @target/javac-only.files \
      > target/javac-only.log 2>&1
  javac=$(grep -cE '\.java:[0-9]+: error:' target/javac-only.log)
  echo "full compile: exit $status; kotlin errors: $kotlin; javac errors without Kotlin's classes: $javac"
  echo "(logs: $LOG, target/javac-only.log)"
else
  javac=$(grep -cE '^\[ERROR\] /.*\.java:\[[0-9]+,[0-9]+\]' "$LOG")
  echo "full compile: exit $status; kotlin errors: 0; javac errors: $javac (log: $LOG)"
fi
