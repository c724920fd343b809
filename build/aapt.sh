#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, runs Debian's aapt over the app's and the
# libraries' resources (making R and the resource package), puts the AARs' classes on the class
# path (target/classes) and writes the files Robolectric and the stand-in server read.
set -euo pipefail
T=${1:-target}
ADDRESS=${2:-127.0.0.1}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -qo "$OLDPWD/$a")
    # aapt1 refuses <id name="x"/> in values files
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    dest="$T/classes"; case "$n" in monitor-*) dest="$T/test-classes";; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && unzip -qo "$OLDPWD/$j" -x 'META-INF/*'); done
  fi
  case "$n" in monitor-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I "$FW" --extra-packages "$extra" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(pwd)/$T/app.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=lpi.myboss
P
# The stand-in server's certificate and the hosts the app names, mapped to this machine.
hosts="api.shop-app.example shop-app.example www.shop-app.example gpandroid.shop-app.example api.shopapp.example shopapp.example www.shop.example api.shop.example www.store.example api.store.example api.grocer.example www.distributor.example www.merchant-app.example www.merchant-portal.example api.merchant.example api.partner-config.example api.example gateway.example orders.example marketplace.example feedback-portal.example dashboard.example www.terms.example docs.google.com"
printf "$ADDRESS %s\\n" $hosts > "$T/hosts"
if [ ! -f "$T/stub.jks" ] || [ "$(cat "$T/stub.hosts" 2>/dev/null)" != "$hosts" ]; then
  rm -f "$T/stub.jks"; echo "$hosts" > "$T/stub.hosts"
  san=$(printf 'dns:%s,' $hosts localhost)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "san=${san%,},ip:127.0.0.1" -keystore "$T/stub.jks" -storepass changeit -keypass changeit -noprompt >/dev/null
fi
