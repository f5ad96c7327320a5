#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes) and makes R
# (app + each library package whose code reads its R) and target/resources.ap_ with Debian's aapt v1.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
need="apt-get install -y aapt android-framework-res unzip"
for t in aapt unzip; do command -v $t >/dev/null || { echo "aapt.sh: '$t' is missing: $need" >&2; exit 1; }; done
[ -f $FW ] || { echo "aapt.sh: $FW is missing: $need" >&2; exit 1; }
rm -rf target/aar-x target/generated-sources/r && mkdir -p target/classes target/generated-sources/r
res=() pkgs=()
for aar in target/aar/*.aar; do
  d=target/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aF "${pkg//.//}/R\$" >/dev/null && pkgs+=("$pkg")
done
if [ ! -f src/main/AndroidManifest.xml ]; then echo "aapt.sh: WARNING no src/main/AndroidManifest.xml yet: no R made" >&2; exit 0; fi
app=(); [ -d src/main/res ] && app=(-S src/main/res)
[ -d src/main/assets ] && app+=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml "${app[@]}" "${res[@]}" -I $FW \
  -J target/generated-sources/r -F target/resources.ap_ ${extra:+--extra-packages $extra}
