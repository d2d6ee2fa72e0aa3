#!/bin/bash
# Android part of the Maven build (generate-sources): unpacks the aar libraries' classes onto the
# classpaths, runs aapt over the app's and the aars' resources to write R and the resources apk,
# and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=sg.vallavio
unpack() { # aar list file, classes dir
    [[ -s $1 ]] || return 0
    tr ':' '\n' < "$1" | while read -r aar || [[ -n $aar ]]; do
        [[ -n $aar ]] || continue
        dir="$target/aars/$(basename "$aar" .aar)"
        [[ -d $dir ]] || unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [[ -f $jar ]] && unzip -qo "$jar" -d "$2"
        done
        echo "$dir"
    done
}
for dir in $(unpack "$target/aars.txt" "$target/classes"); do
    [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ -n $package ]] && packages="$packages:$package"
done
test_aars=$(tr ':' '\n' < "$target/test-aars.txt" | grep -vxFf <(tr ':' '\n' < "$target/aars.txt") | paste -sd: || true)
echo "$test_aars" > "$target/test-only-aars.txt"
unpack "$target/test-only-aars.txt" "$target/test-classes" > /dev/null

assets=()
[[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$target/resources.ap_")
android_custom_package=sg.vallavio.laylio
EOF
