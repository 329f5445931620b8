#!/usr/bin/env bash
# Android resources for the Maven build: links the app's res/ with every AAR's res/ through
# Debian's aapt (R classes into generated-sources/r, resources.ap_ for Robolectric) and puts each
# AAR's classes.jar on the class path by unpacking it into the classes folder.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
res=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$res" "$gen" "$target/classes"

# Unpack each AAR once, and its classes.
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$aar")
done
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    if [ -f "$dir/classes.jar" ] && [ ! -f "$target/classes/.aar-$name" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar") && touch "$target/classes/.aar-$name"
    fi
done
rm -rf "$target/classes/META-INF/versions"

# aapt 10 reads neither <id name="x"/> in values nor API 31's android:lStar: fix a copy.
args=() packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    [ -d "$dir/res" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ ! -d "$res/$name" ]; then
        cp -r "$dir/res" "$res/$name"
        find "$res/$name" -path '*/values*/*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
    args+=(-S "$res/$name")
    packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${args[@]}" \
    -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"
