#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, makes R with Debian's aapt, tells Robolectric
# where the resources are, and makes the host-name setting (hosts file, certificate) for the
# stand-in servers of stubs/.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/stub-net $T/classes/com/android/tools
RES_ARGS=()
PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  --custom-package com.welvazo --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
ABS=$(pwd)
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_resource_apk=$ABS/$T/resources.ap_
android_custom_package=com.welvazo
PROPS
# Host names of the servers the app calls, pointed at this machine (see stubs/ and README.md).
N=$T/stub-net
printf '127.0.0.1 localhost www.maskani.ae www.google.com\n::1 localhost\n' > $N/hosts
if [ ! -f $N/truststore.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.maskani.ae \
    -ext SAN=dns:www.maskani.ae,dns:www.google.com,dns:localhost -keystore $N/keystore.p12 \
    -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $N/keystore.p12 -storepass changeit -file $N/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $N/stub.cer -keystore $N/truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
