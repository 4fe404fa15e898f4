#!/usr/bin/env bash
# Run by the build in target/: unpacks the aar dependencies, puts their classes beside the app's,
# and compiles the app's resources with theirs into R.java and the resource apk that Robolectric
# reads through test_config.properties; the test-only aars' classes go to the test classes.
# Arguments: the project folder, framework-res.apk.
set -euo pipefail
base=$1 framework=$2
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res=(-S "$base/src/main/res")
packages=()
for a in aars/*.aar; do
  n=aar/$(basename "$a" .aar)
  rm -rf "$n"
  unzip -qo "$a" -d "$n"
  if [ -f "$n/classes.jar" ]; then unzip -qo "$n/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "$n/res" ]; then
    res+=(-S "$n/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own aars (androidx.test) are for the tests only.
for a in test-aars/*.aar; do
  unzip -p "$a" classes.jar > test.jar
  unzip -qo test.jar -d test-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  --custom-package com.bravoria.assistive.touch \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.bravoria.assistive.touch
END
