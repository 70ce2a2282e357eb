#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin at generate-sources):
# the AARs' classes onto the class path, their res and the app's linked by Debian's aapt into R,
# the library R classes, the kotlinx.android.synthetic accessors and Robolectric's test_config.properties.
# Arguments: BASEDIR TARGET PACKAGE EXCLUDES (the AAR lists come from maven-dependency-plugin at initialize).
set -eu -o pipefail
base=$1 target=$2 pkg=$3 excludes=${4:-}
framework=/usr/share/android-framework-res/framework-res.apk
support=$base/build-support
aars=$target/aar
classes=$target/classes
gen=$target/generated-sources

rm -rf "$aars/x" "$aars/app-res" "$gen/aapt" "$gen/synthetic" "$gen/app"
mkdir -p "$aars/x" "$classes" "$target/test-classes" "$gen/aapt" "$gen/synthetic" "$gen/app"

# 0. The sources that compile: src/main/java less the EXCLUDES globs, linked into generated-sources/app.
(cd "$base/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##') | while read -r src; do
  for glob in $excludes; do
    # shellcheck disable=SC2254
    case "$src" in $glob) continue 2 ;; esac
  done
  mkdir -p "$gen/app/$(dirname "$src")" && ln -s "$base/src/main/java/$src" "$gen/app/$src"
done

# 1. Unzip each AAR (in Maven's resolution order) and merge its classes into the class output.
unpack() { # list-file classes-dir [list-file of AARs already unpacked]
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    [ -n "${3:-}" ] && grep -qF "$aar" "$3" && continue
    dir=$(printf '%s/x/%03d-%s' "$aars" "$(ls "$aars/x" | wc -l)" "$(basename "$aar" .aar)")
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$aars/main.txt" "$classes"
main_count=$(ls "$aars/x" | wc -l)
rm -f "$classes/META-INF/MANIFEST.MF"
unpack "$aars/test.txt" "$target/test-classes" "$aars/main.txt"

# 2. What aapt v1 can't read in the AARs' res.
for dir in "$aars"/x/*/res; do
  [ -d "$dir" ] || continue
  find "$dir" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[a-z|]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
    -e 's#<attr name="android:\([^"]*\)" format="[a-z|]*"#<attr name="android:\1"#g'
  find "$dir" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's#="@id/#="@+id/#g'
done

# 3. The app's res: aapt v1 has no navigation type, so graphs go in as xml.
cp -r "$base/src/main/res" "$aars/app-res"
for nav in "$aars"/app-res/navigation*; do
  [ -d "$nav" ] || continue
  dest=$aars/app-res/xml${nav##*/navigation}
  mkdir -p "$dest" && mv "$nav"/* "$dest"/ && rmdir "$nav"
done
find "$aars/app-res" -name '*.xml' -print0 | xargs -0 -r sed -i 's#@navigation/#@xml/#g'

# 4. Link.
res_args=(-S "$aars/app-res")
# (sed -n, not head: head closes the pipe early, and with pipefail the writer's SIGPIPE stops the build.)
main_aars=$(ls -d "$aars"/x/* | sed -n "1,${main_count}p")
for dir in $main_aars; do [ -d "$dir/res" ] && res_args+=(-S "$dir/res"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" "${res_args[@]}" "${assets[@]}" -J "$gen/aapt" -F "$target/resources.ap_"
rjava=$gen/aapt/${pkg//.//}/R.java
navs=$(find "$base/src/main/res" -path '*/navigation*/*.xml' -exec basename {} .xml \; | sort -u)
if [ -n "$navs" ]; then
  { sed '$d' "$rjava"; echo "    public static final class navigation {"
    for nav in $navs; do echo "        public static final int $nav = xml.$nav;"; done
    echo "    }"; echo "}"; } > "$rjava.new" && mv "$rjava.new" "$rjava"
fi

# 5. Each library's own R, holding its R.txt names with the app's values.
lib_args=()
for dir in $main_aars; do
  [ -s "$dir/R.txt" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | sed -n 1p)
  [ -n "$lib" ] && [ "$lib" != "$pkg" ] && lib_args+=("$lib=$dir/R.txt")
done
java "$support/LibraryR.java" "$rjava" "$gen/aapt" "${lib_args[@]}"

# 6. kotlinx.android.synthetic accessors from the layouts.
java "$support/SyntheticViews.java" "$base/src/main/res" "$pkg" "$gen/synthetic"

# 7. What Robolectric loads.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
EOF
