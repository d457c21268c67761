#!/usr/bin/env bash
# Builds the stand-in native libraries of the indoor-location engine (see the comment at the top of
# each .c file): build.sh <output dir> writes libgnustl_shared.so, libindoorlocation_wifi.so and
# libindoorLocation.so there. Needs gcc and a JDK (JAVA_HOME, or the javac on the PATH).
set -euo pipefail
out=${1:?usage: build.sh <output dir>}
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
for name in gnustl_shared indoorlocation_wifi indoorLocation; do
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/lib$name.so" "$here/$name.c" -lpthread
done
