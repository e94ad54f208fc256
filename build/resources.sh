#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes), runs Debian's aapt for the R classes of the app and every library,
# tells Robolectric where the resources are, and makes the stub server's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
storepass="${1:-stubpass}"
android_all="${2:-}"
root="$PWD"
t="$root/target"
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$t/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt rejects <id name="x"/> in values: write it the old way
        if [ -d "$dir/res" ]; then
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$extra"

# android-all keeps Android's hidden members. Its hidden static Handler.getMain() wins over an
# enclosing fragment's getMain() inside anonymous Handler subclasses, which the public SDK never
# shows. javac reads target/classes first, so a compile-only Handler without that name goes there;
# the build deletes it again after compiling (process-classes), before any test runs.
if [ -n "$android_all" ]; then
    mkdir -p "$t/classes/android/os"
    unzip -p "$android_all" android/os/Handler.class | python3 -c '
import sys
d = sys.stdin.buffer.read()
sys.stdout.buffer.write(d.replace(b"\x01\x00\x07getMain", b"\x01\x00\x07getMai_"))' \
        > "$t/classes/android/os/Handler.class"
fi

mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.tornerex.u00817
PROPS

# a self-signed certificate for every host the code names (stubs/hosts), and a trust store for it
if [ ! -f "$t/stub-truststore.p12" ]; then
    san="$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub" \
        -ext "SAN=$san" -keystore "$t/stub-keystore.p12" -storetype PKCS12 \
        -storepass "$storepass" -keypass "$storepass" >/dev/null
    keytool -exportcert -alias stub -keystore "$t/stub-keystore.p12" -storepass "$storepass" \
        -file "$t/stub.cer" >/dev/null
    keytool -importcert -noprompt -alias stub -file "$t/stub.cer" -keystore "$t/stub-truststore.p12" \
        -storetype PKCS12 -storepass "$storepass" >/dev/null
fi
