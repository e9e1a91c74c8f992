#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that pom.xml copied into
# target/aar/{main,test} on the class path, links the AARs' resources with Debian's aapt into
# target/resources.ap_, compiles their R classes, and tells Robolectric where the app's files are.
set -e
t=target
rm -rf $t/aar/x $t/gen
mkdir -p $t/aar/x $t/gen
res=() pkgs=()
for kind in main test; do
    classes=$t/classes
    [ $kind = test ] && classes=$t/test-classes
    mkdir -p $classes
    for aar in $t/aar/$kind/*.aar; do
        d=$t/aar/x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $classes
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        if [ -d "$d/res" ]; then
            # aapt v1 knows neither <id name=".."/> in values nor API 31's android:lStar.
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
                -e '/<attr name="android:lStar"\s*\/>/d' {} +
            res+=(-S "$d/res")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.rallerex.roktobondhu
END
