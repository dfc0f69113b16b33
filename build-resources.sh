#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that the dependency plugin copied into
# target/aar (their classes into target/classes, their resources to aapt) and lets aapt make R
# and target/resources.ap_ from src/main/res, linked against the framework resources ($1).
set -euo pipefail
framework=$1
mkdir -p target/classes target/generated-sources/r target/aar-res
res_args=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=target/aar-res/$name
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "../../$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res_args[@]}" \
    "${extra[@]}" -I "$framework" -F target/resources.ap_
