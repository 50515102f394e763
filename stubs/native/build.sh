#!/bin/sh
# Builds the stand-in for the native agent library (see dtagent_standin.c) as OUT/libdtagent.so.
# usage: stubs/native/build.sh [OUT]   (default OUT: target/native, relative to the project root)
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" -o "$out/libdtagent.so" "$here/dtagent_standin.c" -lpthread
echo "$out/libdtagent.so"
