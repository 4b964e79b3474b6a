-- Content version 2, applied by build-data.sh on top of src/main/data/content.sql (version 1).
-- Changed rows get a new md5checksum: the diff deletes the old row by checksum and inserts the new.
UPDATE dbmetainfo SET dbversion = 2;
INSERT INTO exhibitors (_id,id,legacyid,name,short_name,address,profile,url,country,ihkname,directlink,claim,map_image,logo,area_name,area_legacyid,poi_name,booth_id,booth_prio,main_booth,x,y,floor,micro_app,worldnew,md5checksum) VALUES
  (5,5,'EX005','Eastwind Logistics BV','Eastwind Logistics','Harbour Road 5, Rotterdam','Automated storage and conveyor systems.','http://127.0.0.1:8089/web/eastwind.html','Netherlands','','eastwind','Visit us at A03','','eastwind.png','Hall 1','H1','A03',103,1,'A03',554580.0,5796717.5,0,'false','true','e5');
INSERT INTO exhibitors_ft (id,legacyid,name,area_name,area_legacyid,poi_name,country,state,logo,oem,main_booth,micro_app,worldnew,searchtext,md5checksum) VALUES
  (5,'EX005','Eastwind Logistics BV','Hall 1','H1','A03','Netherlands','','eastwind.png','false','A03','false','true','Eastwind Logistics BV Eastwind Logistics Netherlands Automated storage and conveyor systems.','e5');
INSERT INTO exhibitors_booths (exhibitor_id,geo_id,main_booth,x,y,floor,md5checksum) VALUES
  (5,103,'true',554580.0,5796717.5,0,'eb5_103');
UPDATE exhibitors SET profile = 'Heat pumps, battery storage and now solar carports.', md5checksum = 'e2v2' WHERE _id = 2;
UPDATE exhibitors_ft SET searchtext = 'Borealis Energy AS Borealis Energy Norway Heat pumps, battery storage and now solar carports.', md5checksum = 'e2v2' WHERE id = 2;
