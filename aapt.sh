#!/bin/bash
# Run by pom.xml: unpacks the AARs that Maven copied to target/aar-files (classes into target/classes,
# res beside them), then has Debian's aapt make R and the resources file that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r"
RES=() PACKAGES=()
for aar in "$T"/aar-files/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
    # aapt 1 wants <item type="id"> where these AARs write <id>.
    sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$dir"/res/values/values.xml
    RES+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview's R stands in src/main/java.
    [ "$package" = androidx.cardview ] || PACKAGES+=("$package")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pridavel.scrollread\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
