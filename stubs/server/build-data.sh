#!/bin/bash
# Builds the stand-in server's data folder from stubs/server/data into OUTDIR.
set -e
out=$1
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
cp -r "$here/data/." "$out/"
