#!/usr/bin/env bash
# Build step (generate-sources): stages the sources listed in build-sources.txt, merges the AARs'
# classes, compiles the resources with Debian's aapt, writes the library R classes and Robolectric's
# test_config.properties, and builds the native stand-ins in stubs/native.
# Usage: android-prep.sh BASEDIR ANDROID_ALL_JAR
set -euo pipefail
base=$1; android_all=$2
cd "$base"
t=target
rm -rf $t/staged $t/android $t/generated-sources/r $t/aars/x $t/native
mkdir -p $t/staged $t/android/gen $t/generated-sources/r $t/classes $t/test-classes $t/aars/x $t/native \
  $t/generated-test-resources/com/android/tools

# 1. Stage the listed sources (a path per line, relative to src/main/java; # starts a comment).
sed -e 's/#.*//' -e 's/[[:space:]]*$//' build-sources.txt | grep -v '^$' | while read -r p; do
  (cd src/main/java && find "$p" -maxdepth 1 -type f \( -name '*.java' -o -name '*.kt' \) -print0 | xargs -0 cp --parents -t "$base/$t/staged")
done

# 2. Unpack each AAR: classes into target/classes (test-only AARs into target/test-classes), res sanitised.
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
for aar in $t/aars/test/*.aar; do
  name=$(basename "$aar" .aar); x=$t/aars/x/$name
  main=false; [ -f "$t/aars/main/$name.aar" ] && main=true
  mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
  dest=$t/test-classes; $main && dest=$t/classes
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -d "$dest" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; }; done
  # Kotlin finds a library's top-level functions (Compose's dp, Text, ...) through its .kotlin_module.
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || [ $? = 11 ]; }; done
  if $main && [ -d "$x/res" ]; then
    find "$x/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
    find "$x/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
      s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
      s/"\@id\//"\@+id\//g;
      s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
      s/\s+android:lStar="[^"]*"//g; s/<attr name="android:lStar"\s*\/>//g;'
    # <macro> (material >= 1.7): inline each macro's value where it is referenced, then drop it.
    macros=$(find "$x/res" -name '*.xml' -print0 | xargs -0 -r grep -ho '<macro name="[^"]*">[^<]*</macro>' || true)
    if [ -n "$macros" ]; then
      echo "$macros" | perl -ne 'print "$1\t$2\n" if /<macro name="([^"]*)">([^<]*)</' > "$x/macros.tsv"
      find "$x/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        BEGIN { local $/ = "\n"; open(M, "<", "'"$x/macros.tsv"'"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
        s/<macro name="[^"]*">[^<]*<\/macro>\s*//g; s/\@macro\/([\w.]+)/$m{$1}/g;'
    fi
    res_args+=(-S "$x/res")
  fi
done

# 3. The resource package (the app's res first: the first -S wins).
mkdir -p $t/android/assets; [ -d src/main/assets ] && cp -r src/main/assets/. $t/android/assets/
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $framework -S src/main/res "${res_args[@]}" -A $t/android/assets \
  -J $t/android/gen --output-text-symbols $t/android -F $t/android/resources.ap_
cp src/main/AndroidManifest.xml $t/android/AndroidManifest.xml

# 4. Library R classes, for packages that have no R.java of their own under src/main/java.
javap -constants -cp "$android_all" 'android.R$attr' | perl -ne 'print "$1 $2\n" if /int (\w+) = (\d+);/' > $t/android/framework-attrs.txt
python3 scripts/r-classes.py $t/android/R.txt $t/android/framework-attrs.txt $t/aars/x src/main/java $t/generated-sources/r

cat > $t/generated-test-resources/com/android/tools/test_config.properties <<EOF
android_resource_apk=$base/$t/android/resources.ap_
android_merged_manifest=$base/$t/android/AndroidManifest.xml
android_merged_assets=$base/$t/android/assets
android_custom_package=com.melretia.vhlite
EOF

# 5. Native stand-ins: stubs/native/NAME.c -> target/native/libNAME.so
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$t/native/lib$(basename "$c" .c).so" "$c"
done
