#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and makes R and target/resources.ap_ with aapt.
# Run by exec-maven-plugin at generate-sources, from the project root.
set -euo pipefail
aars=target/aar
work=target/aar-unpacked
mkdir -p "$work" target/classes target/test-classes target/generated-sources/r
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    case "$name" in
        androidx.test.*) out=target/test-classes ;;
        *) out=target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$out" = target/classes ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -J target/generated-sources/r -F target/resources.ap_
