#!/usr/bin/env bash
# Build step, not the app's code: makes the server stand-in's key and certificate for every host that the
# app's code names (read from the code itself), the app's raw/cert (that certificate), a trust store for the
# JVM's default clients, and a hosts file that points each of those hosts at this machine (127.0.0.1, or the
# loopback address given second).
set -euo pipefail
target=$1
ip=${2:-127.0.0.1}
root=$(cd "$(dirname "$0")/.." && pwd)
out=$target/stand-in
raw=$target/generated-res/raw
mkdir -p "$out" "$raw"
hosts=$(grep -ohE '"https?://[a-zA-Z0-9.-]+' -r "$root/src/main/java" | sed -E 's|"https?://||' | grep -E '\.[a-z]+$' | sort -u)
: > "$out/hosts"
san=""
for h in $hosts; do
  echo "$ip $h" >> "$out/hosts"
  san="$san${san:+,}dns:$h"
done
[ -s "$out/server.p12" ] && [ -s "$raw/cert" ] && exit 0
rm -f "$out"/*.p12
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass standin -keypass standin \
  -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "san=$san" >/dev/null
keytool -exportcert -rfc -keystore "$out/server.p12" -storepass standin -alias server -file "$raw/cert" >/dev/null
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass standin \
  -alias server -file "$raw/cert" >/dev/null
