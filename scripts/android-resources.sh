#!/usr/bin/env bash
# Android resource/AAR step for a plain-Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied
# the AAR files to target/aar/main (compile scope) and target/aar/test (runtime/test scope).
#  1. installs Debian's aapt + android-framework-res (+ unzip) if missing (needs root)
#  2. unpacks every AAR to target/aars/<scope>/<groupId.artifactId-version>/
#  3. extracts each AAR's classes.jar and libs/*.jar into target/classes (main) or
#     target/test-classes (test), which are on Maven's compile/test class paths
#  4. runs aapt: R.java for the app package and, with the same ids, for every library
#     package (--extra-packages), plus the resources apk that Robolectric loads
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?build directory}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
log() { echo "[android-resources] $*"; }

# ---- 1. tools from Debian --------------------------------------------------------------
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f "$FRAMEWORK_RES" ] || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    log "installing from Debian: ${need[*]}"
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q "${need[@]}" >/dev/null 2>&1 \
      || { apt-get update -q >/dev/null && apt-get install -y -q "${need[@]}" >/dev/null; }
  else
    echo "missing ${need[*]}: run 'apt-get install ${need[*]}' as root" >&2; exit 1
  fi
fi

# ---- 2+3. unpack AARs, extract their classes ------------------------------------------
unpack_scope() { # $1 = main|test, $2 = classes destination
  local scope=$1 dest=$2 aar name dir mode jar
  mkdir -p "$dest" "$TARGET/aars/$scope"
  for aar in "$TARGET/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$TARGET/aars/$scope/$name
    mode=-n                                   # keep existing files (restores deleted ones)
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.done"; mode=-o             # new or changed AAR: overwrite
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q $mode "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]  # 11: no META-INF
    done
  done
}
unpack_scope main "$TARGET/classes"
unpack_scope test "$TARGET/test-classes"

# ---- 4. aapt ---------------------------------------------------------------------------
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=(); asset_args=(); pkgs=()
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")      # first -S wins
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
for dir in "$TARGET"/aars/main/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")  # overlays
  [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ] && asset_args+=(-A "$dir/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen=$TARGET/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen" "$TARGET/aapt"
cmd=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}"
     --extra-packages "$extra" -J "$gen" -F "$TARGET/aapt/resources.ap_")
printf '%q ' "${cmd[@]}" > "$TARGET/aapt/aapt-command.txt"; echo >> "$TARGET/aapt/aapt-command.txt"
"${cmd[@]}"
log "R.java for $app_pkg + $(tr ':' '\n' <<<"$extra" | wc -l) library packages; resources apk $TARGET/aapt/resources.ap_"
