#!/bin/bash
# Builds the stand-in server's data folder from stubs/server/data into OUTDIR.
# static/: the shipped static content (src/main/assets/staticcontent) with data/static's changes.
# update/: the next content version (src/main/data/content.sql + data/update/content-v2.sql) as a
# full file and as a diff from the shipped version (tables delete_<t>/insert_<t> by md5checksum),
# the next map (map.sql + map-v2.sql), and update.plist with the versions read from them.
# Needs sqlite3 and xz.
set -e
out=${1:?usage: build-data.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
sql=$here/../../src/main/data
mkdir -p "$out/static"
cp -r "$sql/../assets/staticcontent/." "$out/static/"
cp -r "$here/data/." "$out/"
rm -f "$out"/update/*.sql
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

sqlite3 "$tmp/old.sqlite3" < "$sql/content.sql"
cp "$tmp/old.sqlite3" "$tmp/content.sqlite3"
sqlite3 "$tmp/content.sqlite3" < "$here/data/update/content-v2.sql"
old=$(sqlite3 "$tmp/old.sqlite3" "SELECT dbversion FROM dbmetainfo")
new=$(sqlite3 "$tmp/content.sqlite3" "SELECT dbversion FROM dbmetainfo")
schema=$(sqlite3 "$tmp/content.sqlite3" "SELECT dbschemaversion FROM dbmetainfo")

# the diff: rows whose checksum left (delete_) or came (insert_), for tables in both versions
tables=$(sqlite3 "$tmp/content.sqlite3" "ATTACH '$tmp/old.sqlite3' AS old;
  SELECT m.name FROM main.sqlite_master m JOIN old.sqlite_master o ON o.name = m.name
  WHERE m.type = 'table' AND m.name NOT LIKE 'sqlite_%'
  AND EXISTS (SELECT 1 FROM pragma_table_info(m.name) WHERE name = 'md5checksum') ORDER BY 1")
{
    echo "ATTACH '$tmp/old.sqlite3' AS old; ATTACH '$tmp/content.sqlite3' AS new;"
    for t in $tables; do
        echo "CREATE TABLE \"delete_$t\" AS SELECT md5checksum FROM old.\"$t\" WHERE md5checksum NOT IN (SELECT md5checksum FROM new.\"$t\" WHERE md5checksum IS NOT NULL);"
        echo "CREATE TABLE \"insert_$t\" AS SELECT * FROM new.\"$t\" WHERE md5checksum NOT IN (SELECT md5checksum FROM old.\"$t\" WHERE md5checksum IS NOT NULL);"
    done
} | sqlite3 "$tmp/diff.sqlite3"
for t in $(sqlite3 "$tmp/diff.sqlite3" "SELECT name FROM sqlite_master WHERE type = 'table'"); do
    if [ "$(sqlite3 "$tmp/diff.sqlite3" "SELECT COUNT(*) FROM \"$t\"")" = 0 ]; then
        sqlite3 "$tmp/diff.sqlite3" "DROP TABLE \"$t\""
    fi
done
sqlite3 "$tmp/diff.sqlite3" "VACUUM"

sqlite3 "$tmp/map.sqlite3" < "$sql/map.sql"
sqlite3 "$tmp/map.sqlite3" < "$here/data/update/map-v2.sql"
mapversion=$(sqlite3 "$tmp/map.sqlite3" "PRAGMA user_version")

mkdir -p "$out/update/diffs"
xz --format=lzma -c "$tmp/content.sqlite3" > "$out/update/content.sqlite3.lzma"
xz --format=lzma -c "$tmp/diff.sqlite3" > "$out/update/diffs/diff_$old.sqlite3.lzma"
xz --format=lzma -c "$tmp/map.sqlite3" > "$out/update/map.sqlite3.lzma"

# keys as named in assets/venue.properties (database_update_*_key, static_page_version_server_key)
cat > "$out/update/update.plist" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<plist version="1.0"><dict>
  <key>contentversion</key><integer>$new</integer>
  <key>contentminversion</key><integer>$old</integer>
  <key>contentschemaversion</key><integer>$schema</integer>
  <key>mapversion</key><integer>$mapversion</integer>
  <key>mapavailable</key><integer>1</integer>
  <key>staticversion</key><integer>$(cat "$here/data/static/version")</integer>
</dict></plist>
EOF
