#!/bin/bash
# Link app + all AAR resources with Debian's aapt (v1) into one resources APK,
# and generate R.java for every AAR package (the app's own R.java is hand-written and kept).
# usage: aapt-link.sh <aars-dir> <app-res> <app-manifest> <app-assets> <out-dir> <app-package>
set -euo pipefail
AARS=$1; APP_RES=$2; MANIFEST=$3; ASSETS=$4; OUT=$5; APP_PKG=$6
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$OUT"
TOOLS=$(cd "$(dirname "$0")" && pwd)
# names the framework (API 29) defines, for fix-res.py
NAMES="$OUT/framework29-names.txt"
[ -s "$NAMES" ] || aapt dump resources "$FRAMEWORK" \
  | sed -n 's/.*spec resource 0x[0-9a-f]* \(android:[^:]*\):.*/\1/p' > "$NAMES"
res_args=(); pkgs=(); fixlist=()
FIXED="$OUT/aar-res"; mkdir -p "$FIXED"
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    r="$FIXED/$(basename "$d")"
    if [ ! -d "$r" ] || [ "$d/.done" -nt "$r" ]; then
      rm -rf "$r"; cp -r "$d/res" "$r"
      fixlist+=("$r")
    fi
    res_args+=(-S "$r")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  fi
done
# aapt2-only syntax and attrs newer than framework-res (API 29) -> acceptable to aapt v1
[ ${#fixlist[@]} -gt 0 ] && python3 "$TOOLS/fix-res.py" "$NAMES" "$FIXED/aliases.txt" "${fixlist[@]}"
# the manifest too names attributes newer than API 29 (dataExtractionRules, localeConfig): aapt links a copy without them
mkdir -p "$OUT/manifest"; cp "$MANIFEST" "$OUT/manifest/AndroidManifest.xml"
python3 "$TOOLS/fix-res.py" "$NAMES" /dev/null "$OUT/manifest"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$OUT/r-gen"; mkdir -p "$OUT/r-gen"
asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$OUT/manifest/AndroidManifest.xml" -I "$FRAMEWORK" -S "$APP_RES" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" -J "$OUT/r-gen" -F "$OUT/resources.ap_"
# library code reads R.styleable.S_android_X: alias the renamed compat_android_X fields
if [ -s "$FIXED/aliases.txt" ]; then
  find "$OUT/r-gen" -name R.java -exec sed -i -E 's/^(\s*public static int )(\w+)_compat_android_(\w+)(\s*=\s*\w+;)$/&\n\1\2_android_\3\4/' {} +
fi
# the app keeps its own hand-written R.java: check that aapt kept its ids, then drop aapt's copy
APP_R="$OUT/r-gen/${APP_PKG//.//}/R.java"
python3 "$TOOLS/check-r-ids.py" "$(dirname "$MANIFEST")/java/${APP_PKG//.//}/R.java" "$APP_R" "$APP_RES/values/public.xml"
rm -f "$OUT/r-gen/${APP_PKG//.//}/R.java"
echo "aapt: $(echo "$extra" | tr ':' '\n' | wc -l) library R packages, apk $(stat -c %s "$OUT/resources.ap_") bytes"
