#!/usr/bin/env bash
# Called by Maven at generate-sources: unpacks the AARs that Maven copied into target/aar/
# (each one's classes.jar onto the main or test class path), then runs Debian's aapt over the
# app's res/ and every AAR's res/ to make R.java and target/resources.apk (with the assets).
set -euo pipefail
T=target
rm -rf "$T/aarx" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/assets" "$T/generated-sources/r"
res=()
for kind in main test; do
  classes=$T/classes; [ "$kind" = test ] && classes=$T/test-classes
  [ -d "$T/aar/$kind" ] || continue
  while IFS= read -r aar; do
    dir=$T/aarx/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: the jar holds nothing but META-INF
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  done < <(find "$T/aar/$kind" -name '*.aar' | sort)
done
cp -r src/main/assets/. stubs/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat:android.support.transition:com.google.android.gms \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
