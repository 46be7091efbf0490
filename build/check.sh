#!/usr/bin/env bash
# For work on a part while the hubs are still out of the build: compiles every Java file of src/main/java
# and stubs/ (the list's upper section ignored, files kept out on purpose left out; Kotlin files not
# compiled) with the resources linked anew,
# into a private folder, and prints the errors in files under the given path prefixes
# (e.g. build/check.sh com/cysario/fly/order com/cysario/fly/compatibility). Needs one `mvn compile` before.
# build/check.sh --kt [REGEX]: the Kotlin files' errors instead (all .kt files, against all Java sources).
set -u
cd "$(dirname "$0")/.."
w=$(mktemp -d /tmp/check.XXXX); trap 'rm -rf $w' EXIT
if [ "${1:-}" = --kt ]; then  # Kotlin: compile every .kt file against all Java sources, print its errors
  shift; touch $w/none; mvn -B -q -o process-sources -Dbuild.dir=$w -Dout.list=$w/none 2>&1 | grep -E "^\[ERROR\] (file:)?/" | grep -E "${1:-.}"; exit 0
fi
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/cp.txt >/dev/null
ln -s $PWD/target/aar $w/aar
if bash build/res.sh $w >/dev/null 2>$w/aapt.txt; then  # keep the last R that linked, for when another part's resource is half-written
  mkdir -p target/check-r.new && cp -r $w/generated-sources/r/. target/check-r.new/ && rm -rf target/check-r && mv target/check-r.new target/check-r
else
  echo "aapt failed (a resource is missing or broken; fix yours, else wait); using the last R that linked:"
  grep -v caution $w/aapt.txt | grep . | head -20
  rm -rf $w/generated-sources/r; cp -r target/check-r $w/generated-sources/r
fi
sed -n '/^# kept out on purpose/,$p' build/out-of-build.txt | grep -v '^#' | grep . | sed 's#^#src/main/java/#' > $w/kept.txt  # the files kept out on purpose stay out
find src/main/java stubs $w/generated-sources/r -name '*.java' | grep -vxFf $w/kept.txt > $w/files.txt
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
