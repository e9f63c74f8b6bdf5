#!/usr/bin/env bash
# Android build steps Maven lacks (run by exec-maven-plugin in generate-sources): unpacks the AARs
# that maven-dependency-plugin copied to target/aar onto the class paths, packs the app's and the
# libraries' resources with Debian's aapt (installed first when missing; `android.sh install` does
# only that), compiles the libraries' R classes and tells Robolectric where the manifest and
# resources are. The app's own R stays the hand-written R.java.
set -euo pipefail
fw=/usr/share/android-framework-res/framework-res.apk
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f $fw ] || need="$need android-framework-res"
command -v unzip >/dev/null || need="$need unzip"
[ -z "$need" ] || { apt-get update -qq && apt-get install -y -qq $need; }
[ "${1:-}" != install ] || exit 0
t=$PWD/target
rm -rf $t/aar/x $t/gen && mkdir -p $t/gen
pkgs=() res=()
for kind in main test; do
  out=$t/classes; [ $kind = main ] || out=$t/test-classes
  mkdir -p $out
  for aar in $t/aar/$kind/*.aar; do
    d=$t/aar/x/$(basename $aar .aar)
    mkdir -p $d && unzip -qo $aar -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $out; done
    [ ! -s $d/R.txt ] || pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
    if [ -d $d/res ]; then
      # aapt v1 rejects <id/> elements and the android:lStar attribute newer than its framework.
      find $d/res -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
      res+=(-S $d/res)
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I $fw \
  -S src/main/res "${res[@]}" -J $t/gen -F $t/resources.ap_ --custom-package ${pkgs[0]} --extra-packages $extra
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.welvivik.patient\n' \
  $PWD/src/main/AndroidManifest.xml $t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
