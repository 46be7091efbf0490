#!/usr/bin/env bash
# Unzips each AAR's classes onto the class path and links all resources with Debian's aapt.
# Usage: build/res.sh [OUT]  (OUT defaults to target: AARs in OUT/aar; writes OUT/classes, OUT/generated-sources/r, OUT/resources.ap_)
set -euo pipefail
t=${1:-target}; a=$t/aar
# the class folder starts empty each build: no class of a file that left the build stays behind
rm -rf $t/classes; mkdir -p $t/classes $t/generated-sources/r
S=(); P=()
for f in $a/*.aar; do d=${f%.aar}; [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }; done
for d in $a/*/; do
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes || true; }
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); [ -n "$p" ] && P+=("$p")
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra" \
  2> $t/aapt-err.txt || { grep -v "^nothing matches overlay file" $t/aapt-err.txt >&2; exit 1; }
# the stub server's certificate (localhost, and richart.tw for the wallet bank's stand-in), made once per build folder; the JVM that runs the app trusts it
if [ ! -f $t/stub-truststore.p12 ] || ! keytool -list -v -keystore $t/stub-truststore.p12 -storepass changeit 2>/dev/null | grep -q richart.tw; then
  rm -f $t/stub-keystore.p12 $t/stub-truststore.p12
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1,dns:richart.tw \
    -keystore $t/stub-keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $t/stub-keystore.p12 -storepass changeit -file $t/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $t/stub.cer -keystore $t/stub-truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
