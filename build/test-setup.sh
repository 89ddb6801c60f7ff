#!/bin/bash
# Points the two API hosts that the app names at this machine for the tests, and makes the
# self-signed certificate that the API stand-in server (stubs/server) serves for them.
set -e
T="$1"
IP="${2:-127.0.0.1}"
printf "$IP service.example\n$IP content.example\n127.0.0.1 localhost\n" > $T/hosts
if [ ! -f $T/server.jks ]; then
    keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=service.example" -ext "SAN=dns:service.example,dns:content.example,dns:localhost" \
        -keystore $T/server.jks -storepass changeit -keypass changeit -storetype JKS -noprompt
    keytool -exportcert -alias api -keystore $T/server.jks -storepass changeit -file $T/server.cer
    keytool -importcert -alias api -file $T/server.cer -keystore $T/truststore.jks \
        -storepass changeit -storetype JKS -noprompt
fi
