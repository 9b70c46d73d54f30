#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path
# (target/classes, target/test-classes), runs Debian's aapt over the app's and the AARs' resources
# (R classes into target/generated-sources/r, the resource apk into target/resources.ap_), and
# writes the test config that Robolectric reads, and (once) the stand-in's HTTPS key with the trust store the
# test JVM trusts it by (target/standin.p12, target/standin-trust.p12, password standin; the pom's argLine).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-libs $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x

unpack() { # $1 aar, $2 classes dir
  local name d
  name=$(basename "$1" .aar); d=$T/aar-x/$name
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$1" -d "$d"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    if [ -n "$(unzip -Z1 "$j" | grep -v '^META-INF/')" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
  done
}

res_args=(); pkgs=()
for a in $T/aars/main/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar-x/$(basename "$a" .aar)
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
  fi
done
for a in $T/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-libs; done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra"

if [ ! -f $T/standin-trust.p12 ]; then
  rm -f $T/standin.p12 $T/standin.cer
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.weixin.qq.com \
    -ext SAN=dns:api.weixin.qq.com -storetype PKCS12 -keystore $T/standin.p12 -storepass standin -noprompt
  keytool -exportcert -alias standin -keystore $T/standin.p12 -storepass standin -file $T/standin.cer
  keytool -importcert -alias standin -file $T/standin.cer -storetype PKCS12 -keystore $T/standin-trust.p12 \
    -storepass standin -noprompt
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.u3c4u.b2bapp
P
