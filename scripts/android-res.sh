#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (run by maven-antrun-plugin in generate-sources).
#   android-res.sh <basedir> <build-dir> <app-package>
# In : <build-dir>/android/aars-main.txt, aars-test.txt  (':'-separated AAR paths in Maven classpath
#      order, written by dependency:build-classpath with includeTypes=aar)
# Out: <build-dir>/classes/               classes.jar (+ libs/*.jar) of compile/runtime-scope AARs
#      <build-dir>/test-classes/          classes.jar of test-only AARs, com/android/tools/test_config.properties
#      <build-dir>/generated-sources/r/   R.java of the app package and of every AAR package
#      <build-dir>/android/resources.apk  aapt2-linked resources (what Robolectric loads)
set -euo pipefail
base=$1; out=$2; pkg=$3
AAPT2=${AAPT2:-aapt2}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
work=$out/android gen=$out/generated-sources/r
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$work/exploded" "$work/flat" "$out/classes" "$out/test-classes/com/android/tools"
rm -rf "$gen"; mkdir -p "$gen"

explode() { # aar -> exploded dir (cached by mtime)
  local d="$work/exploded/$(basename "$1" .aar)"
  if [ ! -f "$d/.done" ] || [ "$1" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"; touch "$d/.done"
  fi
  echo "$d"
}
unjar() { # exploded dir, classes dir
  local j; for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  rm -f "$2/META-INF/MANIFEST.MF"
}

mapfile -t main_aars < <(tr ':' '\n' < "$work/aars-main.txt" | sed '/^$/d')
mapfile -t all_aars < <(tr ':' '\n' < "$work/aars-test.txt" | sed '/^$/d')
overlays=() assets=() rtxt=()
for aar in "${main_aars[@]}"; do
  d=$(explode "$aar")
  unjar "$d" "$out/classes"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && [ -s "$d/R.txt" ] && rtxt+=("$p $d/R.txt")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    flat="$work/flat/$(basename "$d").zip"
    [ -f "$flat" ] && [ "$flat" -nt "$d/.done" ] || "$AAPT2" compile --dir "$d/res" -o "$flat"
    overlays=(-R "$flat" "${overlays[@]}")  # reversed classpath order: later -R wins, direct deps beat transitive
  fi
done
declare -A main=(); for aar in "${main_aars[@]}"; do main[$aar]=1; done
for aar in "${all_aars[@]}"; do            # test-scope-only AARs (androidx.test:monitor...): classes only
  [ -n "${main[$aar]:-}" ] || unjar "$(explode "$aar")" "$out/test-classes"
done

"$AAPT2" compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
"$AAPT2" link -o "$work/resources.apk" -I "$FRAMEWORK" --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay --java "$gen" --custom-package "$pkg" --extra-packages com.yufeng.sealview.lib --output-text-symbols "$work/R.txt" \
  "${assets[@]}" "${overlays[@]}" -R "$work/flat/app.zip"

# Library R classes: each AAR's R.txt symbols with the final ids of the app's R.txt (as AGP does;
# --extra-packages would instead copy the full ~6k-symbol app R into ~35 packages: 94 MB of Java).
for p in $(printf '%s\n' "${rtxt[@]}" | cut -d' ' -f1 | sort -u); do
  f="$gen/${p//.//}/R.java"; mkdir -p "$(dirname "$f")"
  printf '%s\n' "${rtxt[@]}" | awk -v p="$p" '$1==p {print $2}' | xargs cat | sort -s -k2,2 |
  awk -v pkg="$p" '
    FNR==NR { k=$1" "$2" "$3; $1=$2=$3=""; sub(/^ +/,""); v[k]=$0; next }
    !n++    { print "package " pkg ";\n\npublic final class R {\n  private R() {}" }
    { k=$1" "$2" "$3; if (seen[k]++) next
      if (!(k in v)) next   # symbol the AAR was built against but the resolved deps lack (AGP drops them too)
      if ($2 != c) { if (c != "") print "  }"; c=$2; print "  public static final class " c " {" }
      print "    public static final " $1 " " $3 " = " v[k] ";" }
    END { if (c != "") print "  }"; print "}" }' "$work/R.txt" - > "$f"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.apk
android_custom_package=$pkg
EOF
