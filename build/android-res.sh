#!/usr/bin/env bash
# Android steps of the Maven build, run in generate-sources by maven-antrun-plugin:
#   android-res.sh <basedir> <build dir> <R package>
# Input: the AAR files that maven-dependency-plugin copied to <build dir>/aar/{main,test}.
# 1. unpacks each AAR and unzips its classes.jar (and libs/*.jar) into target/classes
#    (main) or target/test-classes (test), so kotlinc, javac and surefire see them;
# 2. runs aapt over src/main/res plus every AAR's res/: R.java for each library package
#    (target/generated-sources/r) and the binary resources target/resources.ap_;
#    the app's own R is hand-written in src/main/java, so aapt's copy of it is deleted;
# 3. writes com/android/tools/test_config.properties for Robolectric.
# Needs the Debian packages unzip, aapt and android-framework-res.
set -euo pipefail
base=$1
target=$2
r_package=$3
aars=$target/aar
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk

for tool in unzip aapt; do
  command -v $tool >/dev/null || { echo "android-res.sh: $tool not found (apt-get install unzip aapt android-framework-res)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-res.sh: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
app_package=$(package_of "$manifest")

# 1. Unpack AARs; classes onto the class path.
for scope in main test; do
  [ -d "$aars/$scope" ] || continue
  case $scope in main) classes=$target/classes ;; test) classes=$target/test-classes ;; esac
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ -e "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ]; then continue; fi
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    touch "$dir/.unpacked"
  done
done

# 2. aapt. The app's res comes first (highest priority), then the libraries' res as overlays.
# Debian's aapt is aapt 1 and knows the framework of API 29 only: values that refer to
# newer android: attributes are dropped from a filtered copy of each library's res.
known_attrs=$target/framework-attrs.txt
aapt dump resources "$framework" 2>/dev/null |
  sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$known_attrs"
res_args=()
if [ -d "$base/src/main/res" ]; then res_args+=(-S "$base/src/main/res"); fi
packages=()
filtered=$target/aar-res
rm -rf "$filtered"
for dir in "$aars"/main/*/ "$aars"/test/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(package_of "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ]; then packages+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    name=$(basename "$(dirname "$dir")")-$(basename "$dir")
    mkdir -p "$filtered/$name"
    cp -r "$dir/res" "$filtered/$name/res"
    # aapt 1 lacks the <id name="x"/> shorthand.
    find "$filtered/$name/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    # android: attributes newer than API 29: drop their declarations, style items and uses.
    for attr in $(grep -rhoE '(<attr name="|<item name="|[[:space:]])android:[A-Za-z0-9_]+("|=)' "$filtered/$name/res" |
        sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u | comm -23 - "$known_attrs"); do
      echo "android-res.sh: $name: dropping android:$attr (unknown to API 29 aapt)"
      find "$filtered/$name/res" -name '*.xml' -exec sed -i -E \
        -e "s#<attr name=\"android:$attr\"[^>]*/>##g" \
        -e "s#<item name=\"android:$attr\">[^<]*</item>##g" \
        -e "s#[[:space:]]android:$attr=\"[^\"]*\"##g" {} +
    done
    res_args+=(-S "$filtered/$name/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=$target/merged-assets
rm -rf "$assets"; mkdir -p "$assets"
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$assets/"; fi

aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res_args[@]}" -A "$assets" \
  --custom-package "$r_package" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

# The app's R is hand-written in src/main/java.
rm -f "$gen/${r_package//.//}/R.java"

# 3. Robolectric's binary-resources configuration.
config=$target/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")"
cat > "$config" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=$r_package
PROPS
