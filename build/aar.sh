#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks every AAR listed in target/aars.txt, puts
# their classes into target/classes, and has Debian's aapt make R (app and libraries) and the
# resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
i=0
for aar in $(tr ':' '\n' < $T/aars.txt); do
    i=$((i + 1)); d=$T/aar/$i
    unzip -qo "$aar" -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.ixratix.id_gpstracker
EOF
