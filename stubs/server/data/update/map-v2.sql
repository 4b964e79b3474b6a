-- Map version 2 (PRAGMA user_version), applied by build-data.sh on top of src/main/data/map.sql.
PRAGMA user_version = 2;
UPDATE polygons SET clickable = 1 WHERE geo_id = 103;
