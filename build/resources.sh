#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): takes in the AARs that
# maven-dependency-plugin unpacked, links src/main/res with aapt2 keeping every
# id that the R classes in src/main/java give, and tells Robolectric where the
# linked resources are.
set -euo pipefail
TARGET=$1
FRAMEWORK_RES=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
APP_PACKAGE=com.zenretro.gplay.lastdayrulessurvival
WORK=$TARGET/aapt
rm -rf "$WORK" "$TARGET/generated-sources/aapt"
mkdir -p "$WORK/gen" "$TARGET/classes/com/android/tools" "$TARGET/generated-sources/aapt"

# AARs (copied by maven-dependency-plugin): classes into the build, res/ compiled for the link
LIBS=()
PACKAGES=()
for file in "$TARGET"/aar/*.aar; do
    name=$(basename "$file" .aar)
    aar=$WORK/aar/$name/
    mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$TARGET/classes"
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        aapt2 compile --dir "$aar"res -o "$WORK/lib-$name.zip"
        LIBS+=(-R "$WORK/lib-$name.zip")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
    fi
done

# Every id that an R class of the tree holds stays as it is
find "$ROOT/src/main/java" -name 'R.java' -o -name 'R$*.java' | while read -r file; do
    awk -v pkg="$APP_PACKAGE" -v file="$(basename "$file" .java)" '
        BEGIN { type = (file ~ /^R\$/) ? substr(file, 3) : "" }
        /static final class [a-z]+ *\{/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
        type != "" && type != "styleable" && /public static int [A-Za-z0-9_]+ *= *[0-9]+;/ {
            match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
            match($0, /= *[0-9]+/); value = substr($0, RSTART, RLENGTH); gsub(/[= ]/, "", value)
            if (type == "style") gsub(/_/, ".", name)
            printf "%s:%s/%s = 0x%08x\n", pkg, type, name, value
        }' "$file"
done | sort -u > "$WORK/stable-ids.txt"

INPUTS=()
if [ -d "$ROOT/src/main/res" ] && [ -n "$(find "$ROOT/src/main/res" -type f)" ]; then
    aapt2 compile --dir "$ROOT/src/main/res" -o "$WORK/app.zip"
    INPUTS+=("$WORK/app.zip")
fi
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt2 link -o "$TARGET/app.ap_" -I "$FRAMEWORK_RES" --manifest "$ROOT/src/main/AndroidManifest.xml" \
    "${INPUTS[@]}" "${LIBS[@]}" --auto-add-overlay --stable-ids "$WORK/stable-ids.txt" \
    --java "$WORK/gen" ${EXTRA:+--extra-packages "$EXTRA"}

# The R classes of the libraries are compiled; the app's own R classes are in the tree
rm -rf "$WORK/gen/${APP_PACKAGE//.//}"
cp -r "$WORK/gen/." "$TARGET/generated-sources/aapt/"

ASSETS=$ROOT/src/main/assets
cat > "$TARGET/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/app.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
PROPS
