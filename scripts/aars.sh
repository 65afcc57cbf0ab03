#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes on the class path, makes R and the
# resources APK with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $GEN
tr ':' '\n' < $T/aars-main.txt | grep . | sort > $T/aars-main.list || true
tr ':' '\n' < $T/aars-test.txt | grep . | sort > $T/aars-test.list || true
comm -13 $T/aars-main.list $T/aars-test.list > $T/aars-testonly.list

res_args=()
packages=()
unpack() { # aar, classes dir
    local aar=$1 out=$2 dir=$T/aars/$(basename "$1" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir/x"
        unzip -qo "$aar" -d "$dir"
        if [[ $aar != */androidx/* ]] && for j in "$dir"/classes.jar "$dir"/libs/*.jar; do [ ! -f "$j" ] || unzip -p "$j"; done | grep -ac 'android/support/' >/dev/null; then
            java -cp "$(cat $T/jetifier-cp.txt)" scripts/Jetify.java "$aar" "$dir/jetified.aar"
            rm -rf "$dir"/classes.jar "$dir"/libs "$dir"/res && unzip -qo "$dir/jetified.aar" -d "$dir"
        fi
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$dir/x" -x 'META-INF/*'
        done
        touch "$dir/.done"
    fi
    cp -r "$dir/x/." "$out/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
while read -r aar; do unpack "$aar" $T/classes; done < $T/aars-main.list
while read -r aar; do unpack "$aar" $T/test-classes; done < $T/aars-testonly.list

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets -J $GEN \
    --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.caltanex.twjrgl
PROPS
