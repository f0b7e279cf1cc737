#!/bin/bash
# Runs in Maven's generate-sources phase, after the AARs are copied into target/aars: unpacks each,
# puts its classes into target/classes and links src/main/res with the libraries' res/ through Debian's
# aapt against Debian's framework-res.apk, writing R.java for the app and each library package and
# the resource apk that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r
res=() packages=()
for file in $T/aars/*.aar; do
    aar=${file%.aar}/
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        # aapt 1 takes ids as items, android: attributes without a format of their own, and no
        # layout id that is only declared further down.
        sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$aar"res/values*/*.xml
        find "$aar"res -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
        res+=(-S "${aar}res")
        packages+=("$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | cut -d'"' -f2)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
