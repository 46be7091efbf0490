#!/usr/bin/env bash
# For work on a part while the hubs are still out of the build: compiles EVERY Java file of src/main/java
# and stubs/ (the out-of-build list ignored; Kotlin files not compiled) with the resources linked anew,
# into a private folder, and prints the errors in files under the given path prefixes
# (e.g. build/check.sh com/cysario/fly/order com/cysario/fly/compatibility). Needs one `mvn compile` before.
# build/check.sh --kt [REGEX]: the Kotlin files' errors instead (all .kt files, against all Java sources).
set -u
cd "$(dirname "$0")/.."
w=$(mktemp -d /tmp/check.XXXX); trap 'rm -rf $w' EXIT
if [ "${1:-}" = --kt ]; then  # Kotlin: compile every .kt file against all Java sources, print its errors
  shift; mvn -B -q -o process-sources -Dbuild.dir=$w -Dkt.src=$PWD/src/main/java 2>&1 | grep -E "^\[ERROR\] (file:)?/" | grep -E "${1:-.}"; exit 0
fi
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
ln -s $PWD/target/aar $w/aar; bash build/res.sh $w >/dev/null 2>$w/aapt.txt || { echo "aapt failed:"; cat $w/aapt.txt; exit 1; }
find src/main/java stubs $w/generated-sources/r -name '*.java' > $w/files.txt
javac --release 17 -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d $w/out \
  -cp "$w/classes:$(cat target/cp.txt)" @$w/files.txt > $w/err.txt 2>&1
echo "javac: $(grep -c ': error:' $w/err.txt) errors in all"
if [ $# -eq 0 ]; then cat $w/err.txt; else
  pat=$(printf '|%s' "$@"); pat=${pat:1}
  python3 - "$w/err.txt" "$pat" <<'PY'
import re,sys
text=open(sys.argv[1],encoding='utf-8',errors='replace').read()
blocks=re.split(r'\n(?=\S+\.java:\d+: error:)', text)
sel=[b for b in blocks if re.match(r'\S*('+sys.argv[2]+r')\S*\.java:\d+: error:', b)]
print(f"{len(sel)} errors under {sys.argv[2]}"); print("\n".join(sel))
PY
fi
