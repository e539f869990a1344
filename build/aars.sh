#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes join the
# app's classes (androidx.test's the test classes), and their res go with
# src/main/res through aapt, which writes R for the app and for each library.
set -e
t=target
mkdir -p $t/aars $t/classes $t/test-classes
res=(); pkgs=()
for f in $t/aar-files/*.aar; do
    d=$t/aars/$(basename "$f" .aar)
    [ -d "$d" ] || unzip -q -o "$f" -d "$d"
    case "$d" in
        */monitor-*|*/espresso-*) unzip -q -o "$d/classes.jar" -d $t/test-classes ;;
        *) unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
           for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/*'; done ;;
    esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p $t/generated-sources/r
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${pkgs[*]}"
