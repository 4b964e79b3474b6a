#!/bin/sh
# Builds the packed database assets from the SQL text next to this script.
# Usage: build-assets.sh OUTDIR
# Writes OUTDIR/content.sqlite3.lzma and OUTDIR/map.sqlite3.lzma (LZMA "alone" streams, read by
# LzmaService: asset "<name>.sqlite3" + ".lzma"; names from R.string.CONTENT_DATABASE_NAME and
# the property database_update_map_file). Needs sqlite3 and xz.
set -e
out=${1:?usage: build-assets.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
for name in content map; do
    sqlite3 "$tmp/$name.sqlite3" < "$here/$name.sql"
    xz --format=lzma -k -c "$tmp/$name.sqlite3" > "$out/$name.sqlite3.lzma"
done
