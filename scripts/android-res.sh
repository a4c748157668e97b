#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in phase initialize, after
# maven-dependency-plugin has copied every AAR (transitive ones too) into target/aars/main (compile and
# runtime scope) and target/aars/test (test scope only). It
#   1. unzips each AAR and its classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes):
#      javac, kapt and surefire have that folder on their class path, and so has kotlinc, which the POM
#      makes write to target/kotlin-classes instead;
#   2. runs aapt (v1, Debian) over src/main/res and the AARs' res folders (adapted by scripts/AarResFix.java):
#      R.java for the app package and target/resources.ap_ for Robolectric's binary resource mode;
#   3. writes an R class for every AAR package (same ids: subclasses of the app's R) and compiles all
#      R classes into target/classes;
#   4. generates the kotlinx.android.synthetic stand-in (scripts/SyntheticShim.java) from src/main/res/layout*;
#   5. writes com/android/tools/test_config.properties into target/test-classes for Robolectric;
#   6. lays out target/src-main, the sources kotlinc and javac compile: src/main/java less the files that
#      scripts/files-out.txt names (first-commit files that do not compile yet), plus stubs/java.
# Usage: android-res.sh <basedir> <build directory> <app package> <android-all jar> <files-out list>
set -euo pipefail

BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
ANDROID_ALL=$4
FILES_OUT=$5
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
GEN=$TARGET/generated-sources/aapt
RES_COPY=$TARGET/aar-res
# Every build starts from fresh class folders: kapt (Dagger) skips generating classes it finds compiled on
# its class path, and maven-compiler-plugin deletes what it compiled before: stale classes break rebuilds.
rm -rf "$CLASSES" "$TEST_CLASSES" "$TARGET/kotlin-classes" "$TARGET/generated-sources/kapt" \
  "$TARGET/kaptStubs" "$TARGET/maven-status"
mkdir -p "$CLASSES" "$TEST_CLASSES"
rm -rf "$GEN" "$RES_COPY"
mkdir -p "$GEN" "$RES_COPY"

# 1. unpack each AAR, put its classes onto the class path
unpack_aars() { # <folder of .aar files> <classes destination>
  local aar dir jar
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  return 0
}
unpack_aars "$TARGET/aars/main" "$CLASSES"
unpack_aars "$TARGET/aars/test" "$TEST_CLASSES"

# 2. resources: the app's res first (it wins), then every AAR's res
res_args=(-S "$BASEDIR/src/main/res")
packages=()
for aar in "$TARGET"/aars/main/*.aar; do
  dir=${aar%.aar}
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mkdir -p "$RES_COPY/$name"
    cp -r "$dir/res" "$RES_COPY/$name/"
    res_args+=(-S "$RES_COPY/$name/res")
  fi
done
# aapt2 wrote these AARs; Debian's aapt is aapt v1 and its framework is Android 10 (API 29): adapt the copies
FRAMEWORK_API=29
aapt dump resources "$FRAMEWORK_RES" \
  | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([^:]*\): flags=0x4.*/\1/p' > "$TARGET/framework-public.txt"
aar_res_dirs=()
for ((i = 3; i < ${#res_args[@]}; i += 2)); do aar_res_dirs+=("${res_args[i]}"); done
java "$(dirname "$0")/AarResFix.java" res "$FRAMEWORK_API" "$TARGET/framework-public.txt" \
  "$TARGET/styleable-attrs-removed.txt" "${aar_res_dirs[@]}"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"

# 3. R classes. The AARs' code reads its own package's R (androidx.appcompat.R$styleable, ...), and every
# package must carry the ids of this one resource table. aapt --extra-packages would write the whole R again
# for each of the ~45 packages (120 MB of Java); instead each library R's inner classes extend the app's,
# and the JVM resolves a static field through the superclass.
APP_R="$GEN/${APP_PACKAGE//.//}/R.java"
# styleable entries for framework attributes newer than API 29 (android:lStar), ids from android-all
java "$(dirname "$0")/AarResFix.java" r "$APP_R" "$TARGET/styleable-attrs-removed.txt" "$ANDROID_ALL"
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  out="$GEN/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    echo "  private R() {}"
    for type in $types; do
      echo "  public static final class $type extends $APP_PACKAGE.R.$type { private $type() {} }"
    done
    echo "}"
  } > "$out"
done
find "$GEN" -name R.java > "$TARGET/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 11 -d "$CLASSES" @"$TARGET/r-sources.txt"

# 4. kotlinx.android.synthetic stand-in: Kotlin properties per layout id, and their Java helper class
SYN=$TARGET/generated-sources/synthetic
rm -rf "$SYN"
java "$BASEDIR/stubs/SyntheticShim.java" "$BASEDIR/src/main/res" "$SYN" "$APP_PACKAGE"
javac -nowarn -encoding UTF-8 --release 11 -cp "$ANDROID_ALL" -d "$CLASSES" \
  "$SYN/kotlinx/android/synthetic/SyntheticViews.java"

# 5. tell Robolectric where the manifest and the resource apk are
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PACKAGE
EOF

# 6. the sources to compile
SRC=$TARGET/src-main
rm -rf "$SRC" && mkdir -p "$SRC"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' \
  | { grep -vxF -f <(grep -v "^#" "$FILES_OUT" | sed "/^$/d") || true; } | xargs -r cp --parents -t "$SRC")
[ -d "$BASEDIR/stubs/java" ] && cp -r "$BASEDIR/stubs/java/." "$SRC/"
true
