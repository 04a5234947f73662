#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes go into
# target/classes), then compiles the manifest and the resources with aapt into target/resources.ap_
# and writes R for the app's package, the libraries' packages and the project's other R packages.
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages of the project's own code that use an R of their own (imported or unqualified).
PROJECT_R_PACKAGES="com.renvozo.res com.renvozo.library.account com.renvozo.meipaimv.common \
com.renvozo.meipaimv.core com.renvozo.meipaimv.util com.renvozo.mtplayer com.renvozo.libmtsns.SinaWeibo"

mkdir -p target/classes target/generated-sources/r
res_args=()
packages=()
for aar in target/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d target/classes
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for p in $PROJECT_R_PACKAGES; do
    packages+=("$p")
done
extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
if [ -d src/main/assets ]; then
    asset_args=(-A src/main/assets)
fi

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    "${asset_args[@]}" \
    -I "$FRAMEWORK" \
    -J target/generated-sources/r \
    --extra-packages "$extra" \
    -F target/resources.ap_
