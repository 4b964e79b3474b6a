#!/bin/sh
# Builds the native stand-ins libstlport_shared.so and libhdmrouting.so into the given directory.
# Usage: build.sh <output dir>
set -e
out=${1:?usage: build.sh <output dir>}
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -o "$out/libstlport_shared.so" "$here/stlport_shared.c"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libhdmrouting.so" "$here/hdmrouting.c"
