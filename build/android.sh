#!/usr/bin/env bash
# Maven's part of an Android build (called by exec-maven-plugin at generate-sources):
# unpacks the libraries' AARs (listed in target/aars.txt by dependency:build-classpath) into
# target/classes, then links src/main/res with their res dirs by Debian's aapt into
# target/resources.ap_, compiles the libraries' R classes and leaves the app's R.java to Maven.
# It also writes the test config that Robolectric reads for the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.telrebex.loveeze
# The first commit holds its own androidx.cardview.R: no R is generated for that package.
OWN_R_PACKAGES=" androidx.cardview "

mkdir -p $T/aars $T/classes $T/generated-sources/r
res_args=()
packages=()
IFS=: read -r -a aars < $T/aars.txt || true
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir=$T/aars/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
        done
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$OWN_R_PACKAGES" in *" $package "*) ;; *) packages+=("$package") ;; esac
done

stamp=$T/resources.ap_
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $T/aars.txt -newer $stamp 2>/dev/null | head -1)" ]; then
    rm -rf $T/rgen && mkdir -p $T/rgen
    extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
        -I $FRAMEWORK -J $T/rgen --extra-packages "$extra" -F $stamp.tmp
    app_r=$T/rgen/${APP_PACKAGE//.//}/R.java
    mkdir -p $T/generated-sources/r/${APP_PACKAGE//.//}
    mv "$app_r" $T/generated-sources/r/${APP_PACKAGE//.//}/R.java
    find $T/rgen -name R.java > $T/rgen/sources.txt
    javac -nowarn -d $T/classes @$T/rgen/sources.txt
    mv $stamp.tmp $stamp
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$stamp
android_custom_package=$APP_PACKAGE
PROPS
