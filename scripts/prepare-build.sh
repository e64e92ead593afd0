#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build directory. It
#  - puts the classes of the unpacked support-library and Volley AARs where javac and the tests see them,
#  - links the app's res with every AAR's res by Debian's aapt into R classes and a resource package,
#  - tells Robolectric where that package and the manifest are (com/android/tools/test_config.properties),
#  - makes the TLS certificate of the rewards backend stand-in, the trust store and the hosts file that
#    point rewards.example, api.rewards.example and api.example at this machine.
set -euo pipefail
target=$(readlink -f "$1")
base=$(pwd)
aars="$target/aars"

mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" \
         "$target/test-classes/com/android/tools" "$target/assets" "$target/tls"

# Each AAR that Maven copied is unpacked into a folder of its own name.
for aar in "$aars"/*/*.aar; do
    rm -rf "${aar%.aar}"
    unzip -qo "$aar" -d "${aar%.aar}"
done

res_args=()
packages=()
for dir in "$aars"/main/*/; do
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for dir in "$aars"/test/*/; do
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/test-aar-classes"; fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.cyredex.paying_cash
PROPS

printf '127.0.0.1 localhost rewards.example api.rewards.example api.example\n' > "$target/hosts"

tls="$target/tls"
if [ ! -f "$tls/truststore.p12" ]; then
    keytool -genkeypair -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit \
        -alias api.example -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=api.example -ext SAN=dns:api.example,dns:rewards.example,dns:api.rewards.example >/dev/null 2>&1
    keytool -exportcert -keystore "$tls/server.p12" -storepass changeit -alias api.example \
        -file "$tls/api.example.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -keystore "$tls/truststore.p12" -storetype PKCS12 \
        -storepass changeit -alias api.example -file "$tls/api.example.cer" >/dev/null 2>&1
fi
