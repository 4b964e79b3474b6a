-- Content database of the Emo fair guide (built into content.sqlite3 by build-assets.sh).
-- Main tables carry _id and id with the same value; *_ft are FTS4 search tables (exhibitors_ft is
-- searched with MATCH and ranked with hdm_do_ranking(matchinfo(exhibitors_ft,'pcxnals'), ...)).
-- Dates are text 'yyyy-MM-dd HH:mm:ss' (UTC), sort_startday/sort_endday yyyyMMdd, sort_time HHmm.
-- Coordinates are venue world units; floor 0 = ground floor, 1 = upper floor. map_items.id,
-- map_items.geo_id, the polygon geo_id of map.sql and (for facilities) facilities._id/id/geo_id are one number.
-- The fair runs 16-18 March 2027.

CREATE TABLE dbmetainfo (dbname TEXT, dbschemaversion TEXT, dbversion INTEGER, flag TEXT, language TEXT);

CREATE TABLE areas (_id INTEGER PRIMARY KEY, legacyid TEXT, name TEXT, type TEXT, description TEXT,
  hierarchy TEXT, label TEXT, recommended_entry TEXT, md5checksum TEXT);
CREATE TABLE booths (geo_id INTEGER PRIMARY KEY, booth_legacyid TEXT, poi_name TEXT, area_name TEXT,
  area_legacyid TEXT, floor INTEGER, x REAL, y REAL, md5checksum TEXT);
CREATE TABLE exhibitors (_id INTEGER PRIMARY KEY, id INTEGER, legacyid TEXT, name TEXT, short_name TEXT,
  address TEXT, profile TEXT, url TEXT, country TEXT, ihkname TEXT, directlink TEXT, claim TEXT, map_image TEXT,
  logo TEXT, area_name TEXT, area_legacyid TEXT, poi_name TEXT, booth_id INTEGER, booth_prio INTEGER,
  main_booth TEXT, x REAL, y REAL, floor INTEGER, micro_app TEXT, worldnew TEXT, md5checksum TEXT);
CREATE VIRTUAL TABLE exhibitors_ft USING fts4(id, legacyid, name, area_name, area_legacyid, poi_name,
  country, state, logo, oem, main_booth, micro_app, worldnew, searchtext, md5checksum);
CREATE TABLE exhibitors_booths (exhibitor_id INTEGER, geo_id INTEGER, main_booth TEXT, x REAL, y REAL,
  floor INTEGER, md5checksum TEXT);
CREATE TABLE contacts (_id INTEGER PRIMARY KEY, exhibitor_contacts_id INTEGER, person_id INTEGER,
  email TEXT, url TEXT, phone TEXT, mobile_phone TEXT, fax TEXT, md5checksum TEXT);

CREATE TABLE product_categories (_id INTEGER PRIMARY KEY, id INTEGER, parent_id INTEGER, name TEXT, label TEXT,
  hierarchy TEXT, searchtext TEXT, sorttext TEXT, productjoinsdirect INTEGER, exhibitorjoinsdirect INTEGER,
  productjoinshierarchical INTEGER, exhibitorjoinshierarchical INTEGER, md5checksum TEXT);
CREATE VIRTUAL TABLE product_categories_ft USING fts4(id, label, searchtext, md5checksum);
CREATE TABLE prodcat_exhi (product_category_id INTEGER, exhibitor_id INTEGER, md5checksum TEXT);
CREATE TABLE prodcat_product (product_category_id INTEGER, product_id INTEGER, md5checksum TEXT);
CREATE TABLE products (_id INTEGER PRIMARY KEY, id INTEGER, legacyid TEXT, name TEXT, description TEXT,
  image_uri TEXT, url TEXT, exhibitor_id INTEGER, exhibitor_legacyid TEXT, exhibitor_name TEXT,
  exhibitor_short_name TEXT, area_name TEXT, area_legacyid TEXT, poi_name TEXT, booth_id INTEGER,
  floor INTEGER, x REAL, y REAL, product_is_new TEXT, product_is_exhibited TEXT,
  product_is_special_offer TEXT, product_categories TEXT, searchtext TEXT, md5checksum TEXT);
CREATE VIRTUAL TABLE products_ft USING fts4(id, legacyid, name, searchtext, md5checksum);
CREATE TABLE trademarks (_id INTEGER PRIMARY KEY, name TEXT, company_name TEXT, searchtext TEXT, logo TEXT, md5checksum TEXT);
CREATE VIRTUAL TABLE trademarks_ft USING fts4(id, name, company_name, searchtext, logo, md5checksum);
CREATE TABLE trademark_exhi (trademark_id INTEGER, exhibitor_id INTEGER, md5checksum TEXT);

CREATE TABLE event_types (_id INTEGER PRIMARY KEY, id INTEGER, label TEXT, label_plural TEXT, hierarchy TEXT, md5checksum TEXT);
CREATE TABLE events (_id INTEGER PRIMARY KEY, id INTEGER, legacyid TEXT, parent_id INTEGER, type_id INTEGER,
  name TEXT, sub_title TEXT, description TEXT, company_name TEXT, speakers TEXT, language TEXT, track TEXT,
  location TEXT, url TEXT, image_uri TEXT, fee TEXT, sponsor TEXT, simultaneous_translation TEXT,
  micro_app TEXT, start_date TEXT, end_date TEXT, start_time_valid INTEGER, end_time_valid INTEGER,
  day TEXT, sort_startday INTEGER, sort_endday INTEGER, sort_time INTEGER,
  geo_id INTEGER, area_name TEXT, area_legacyid TEXT, poi_name TEXT, x REAL, y REAL, floor INTEGER,
  searchtext TEXT, md5checksum TEXT);
CREATE TABLE talks (_id INTEGER PRIMARY KEY, id INTEGER, legacyid TEXT, parent_id INTEGER, type_id INTEGER,
  name TEXT, sub_title TEXT, description TEXT, company_name TEXT, speakers TEXT, language TEXT, track TEXT,
  location TEXT, url TEXT, image_uri TEXT, fee TEXT, sponsor TEXT, simultaneous_translation TEXT,
  micro_app TEXT, start_date TEXT, end_date TEXT, start_time_valid INTEGER, end_time_valid INTEGER,
  day TEXT, sort_startday INTEGER, sort_endday INTEGER, sort_time INTEGER,
  geo_id INTEGER, area_name TEXT, area_legacyid TEXT, poi_name TEXT, x REAL, y REAL, floor INTEGER,
  searchtext TEXT, md5checksum TEXT);
CREATE TABLE sessions (_id INTEGER PRIMARY KEY, id INTEGER, legacyid TEXT, parent_id INTEGER, type_id INTEGER,
  type_name TEXT, name TEXT, sub_title TEXT, description TEXT, company_name TEXT, speakers TEXT, language TEXT,
  track TEXT, location TEXT, url TEXT, image_uri TEXT, fee TEXT, sponsor TEXT, simultaneous_translation TEXT,
  micro_app TEXT, start_date TEXT, end_date TEXT, start_time_valid INTEGER, end_time_valid INTEGER,
  day TEXT, sort_startday INTEGER, sort_endday INTEGER, sort_time INTEGER,
  geo_id INTEGER, area_name TEXT, area_legacyid TEXT, poi_name TEXT, x REAL, y REAL, floor INTEGER,
  searchtext TEXT, md5checksum TEXT);
CREATE VIRTUAL TABLE events_ft USING fts4(id, name, start_date, end_date, type_id,
  description, company_name, legacyid, searchtext, md5checksum);

CREATE TABLE persons (_id INTEGER PRIMARY KEY, id INTEGER, salutation TEXT, title TEXT, firstname TEXT,
  lastname TEXT, company TEXT, position TEXT, description TEXT, image_uri TEXT, city TEXT, country TEXT,
  email TEXT, phone TEXT, mobile_phone TEXT, fax TEXT, url TEXT, track TEXT, exhibitor_id INTEGER, product_id INTEGER,
  searchtext TEXT, md5checksum TEXT);
CREATE VIRTUAL TABLE persons_ft USING fts4(id, firstname, lastname, company, position,
  image_uri, searchtext, md5checksum);
CREATE TABLE talks_persons (talk_id INTEGER, person_id INTEGER, md5checksum TEXT);
CREATE TABLE sessions_persons (session_id INTEGER, person_id INTEGER, md5checksum TEXT);
CREATE TABLE m2n (_id INTEGER PRIMARY KEY, gleft_id INTEGER, gright_id INTEGER, leftclass TEXT,
  rightclass TEXT, gtype_id INTEGER, type_name TEXT, md5checksum TEXT);
CREATE TABLE library_entries (id INTEGER PRIMARY KEY, legacyid TEXT, title TEXT, category TEXT, authors TEXT,
  institutions TEXT, symposium TEXT, description TEXT, keywords TEXT, searchtext TEXT, sorttext TEXT, md5checksum TEXT);
CREATE VIRTUAL TABLE library_entries_ft USING fts4(id, title, category, authors, institutions, searchtext);

CREATE TABLE facilities (_id INTEGER PRIMARY KEY, id INTEGER, legacyid TEXT, poi_legacyid TEXT, name TEXT,
  label TEXT, type TEXT, hierarchy TEXT, sorttext TEXT, area_name TEXT, area_description TEXT,
  area_legacyid TEXT, geo_id INTEGER, x REAL, y REAL, floor INTEGER, invisible INTEGER DEFAULT 0, md5checksum TEXT);
-- POIs drawn on the map (labels, facility icons); also read by AR, QR and vicinity search
CREATE TABLE map_items (id INTEGER PRIMARY KEY, geo_id INTEGER, featuretype INTEGER, featuresubtype INTEGER,
  label TEXT, label_detail TEXT, floor INTEGER, x REAL, y REAL, minx REAL, miny REAL, maxx REAL, maxy REAL,
  md5checksum TEXT);

CREATE TABLE tours (id INTEGER PRIMARY KEY, name TEXT, description TEXT, duration_text TEXT, tour_number TEXT, md5checksum TEXT);
CREATE TABLE tourpoints (id INTEGER PRIMARY KEY, name TEXT, description TEXT, type TEXT, objectid INTEGER,
  area_legacyid TEXT, area_name TEXT, geo_id INTEGER, location_name TEXT, x REAL, y REAL, z REAL, floor INTEGER, md5checksum TEXT);
CREATE TABLE tours_tourpoints (tour_id INTEGER, tourpoint_id INTEGER, tourpoint_index INTEGER, md5checksum TEXT);

CREATE TABLE sponsoring_items (id INTEGER PRIMARY KEY, name TEXT, claim TEXT, picture TEXT,
  action_type TEXT, resource_link TEXT, md5checksum TEXT);
CREATE TABLE sponsoring_attributes (id INTEGER PRIMARY KEY, sponsored_item_id INTEGER, keyword TEXT, md5checksum TEXT);

CREATE TABLE jobcategories (id INTEGER PRIMARY KEY, label TEXT, hierarchy TEXT, job_offer_count INTEGER, md5checksum TEXT);
CREATE TABLE joboffers (id INTEGER PRIMARY KEY, legacyid TEXT, title TEXT, short_description TEXT, description TEXT,
  division TEXT, salary TEXT, career_level TEXT, employment_type TEXT, joining_date TEXT, tags TEXT,
  date_published TEXT, date_last_updated TEXT, job_location_city TEXT, job_location_country TEXT,
  job_location_zip TEXT, logo_image_url TEXT, exhibitor_id INTEGER, searchtext TEXT, md5checksum TEXT);
CREATE VIRTUAL TABLE joboffers_ft USING fts4(id, title, searchtext, md5checksum);
CREATE TABLE joboffers_jobcategories (job_offer_id INTEGER, job_category_id INTEGER, md5checksum TEXT);
CREATE TABLE joboffers_persons (job_offer_id INTEGER, job_category_id INTEGER, md5checksum TEXT);

INSERT INTO dbmetainfo (dbname,dbschemaversion,dbversion,flag,language) VALUES
  ('emo2027','1',1,'full','en');
INSERT INTO areas (_id,legacyid,name,type,description,hierarchy,label,recommended_entry,md5checksum) VALUES
  (10,'H1','Hall 1','hall','Ground floor: robotics and energy.','Hall 1','Hall 1','North entrance','a10'),
  (20,'H1U','Hall 1 Upper floor','hall','Upper floor: software, media and the conference.','Hall 1','Hall 1 Upper floor','North entrance','a20'),
  (110,'F110','Restaurant Lakeside','facility','Hot meals 11-15 h.','Hall 1','Restaurant','','a110'),
  (111,'F111','Toilets Hall 1','facility','Also accessible.','Hall 1','Toilets','','a111'),
  (210,'F210','Conference room Alpha','facility','120 seats.','Hall 1 Upper floor','Conference room','','a210'),
  (211,'F211','Info desk','facility','Lost and found, maps.','Hall 1 Upper floor','Information','','a211'),
  (900,'P1','P1 Parking','parking','900 places, shuttle bus to Hall 1.','Outdoor','Parking','','a900');
INSERT INTO booths (geo_id,booth_legacyid,poi_name,area_name,area_legacyid,floor,x,y,md5checksum) VALUES
  (101,'H1.A01','A01','Hall 1','H1',0,554520.0,5796717.5,'b101'),
  (102,'H1.A02','A02','Hall 1','H1',0,554550.0,5796717.5,'b102'),
  (103,'H1.A03','A03','Hall 1','H1',0,554580.0,5796717.5,'b103'),
  (201,'H1U.B01','B01','Hall 1 Upper floor','H1U',1,554520.0,5796717.5,'b201'),
  (202,'H1U.B02','B02','Hall 1 Upper floor','H1U',1,554550.0,5796717.5,'b202');
INSERT INTO exhibitors (_id,id,legacyid,name,short_name,address,profile,url,country,ihkname,directlink,claim,map_image,logo,area_name,area_legacyid,poi_name,booth_id,booth_prio,main_booth,x,y,floor,micro_app,worldnew,md5checksum) VALUES
  (1,1,'EX001','Acme Robotics GmbH','Acme Robotics','Fairground 1, 30521 Hannover','Industrial robots and grippers for small factories.','http://127.0.0.1:8089/web/acme.html','Germany','IHK Hannover','acme','Visit us at A01','','acme.png','Hall 1','H1','A01',101,1,'A01',554520.0,5796717.5,0,'true','false','e1'),
  (2,2,'EX002','Borealis Energy AS','Borealis Energy','Main Street 2','Heat pumps and battery storage for commercial buildings.','http://127.0.0.1:8089/web/borealis.html','Norway','','borealis','Visit us at A02','','borealis.png','Hall 1','H1','A02',102,1,'A02',554550.0,5796717.5,0,'false','false','e2'),
  (3,3,'EX003','Cobalt Software Ltd','Cobalt Software','Main Street 3','Planning software for warehouses and fleets.','http://127.0.0.1:8089/web/cobalt.html','United Kingdom','','cobalt','Visit us at B01','','cobalt.png','Hall 1 Upper floor','H1U','B01',201,1,'B01',554520.0,5796717.5,1,'false','true','e3'),
  (4,4,'EX004','Delta Media SAS','Delta Media','Main Street 4','Video production and live streaming for events.','http://127.0.0.1:8089/web/delta.html','France','','delta','Visit us at B02','','delta.png','Hall 1 Upper floor','H1U','B02',202,1,'B02',554550.0,5796717.5,1,'true','false','e4');
INSERT INTO exhibitors_ft (id,legacyid,name,area_name,area_legacyid,poi_name,country,state,logo,oem,main_booth,micro_app,worldnew,searchtext,md5checksum) VALUES
  (1,'EX001','Acme Robotics GmbH','Hall 1','H1','A01','Germany','Bavaria','acme.png','false','A01','true','false','Acme Robotics GmbH Acme Robotics Germany Industrial robots and grippers for small factories.','e1'),
  (2,'EX002','Borealis Energy AS','Hall 1','H1','A02','Norway','','borealis.png','false','A02','false','false','Borealis Energy AS Borealis Energy Norway Heat pumps and battery storage for commercial buildings.','e2'),
  (3,'EX003','Cobalt Software Ltd','Hall 1 Upper floor','H1U','B01','United Kingdom','','cobalt.png','false','B01','false','true','Cobalt Software Ltd Cobalt Software United Kingdom Planning software for warehouses and fleets.','e3'),
  (4,'EX004','Delta Media SAS','Hall 1 Upper floor','H1U','B02','France','','delta.png','false','B02','true','false','Delta Media SAS Delta Media France Video production and live streaming for events.','e4');
INSERT INTO exhibitors_booths (exhibitor_id,geo_id,main_booth,x,y,floor,md5checksum) VALUES
  (1,101,'true',554520.0,5796717.5,0,'eb1_101'),
  (2,102,'true',554550.0,5796717.5,0,'eb2_102'),
  (3,201,'true',554520.0,5796717.5,1,'eb3_201'),
  (3,103,'false',554580.0,5796717.5,0,'eb3_103'),
  (4,202,'true',554550.0,5796717.5,1,'eb4_202');
INSERT INTO contacts (_id,exhibitor_contacts_id,person_id,email,url,phone,mobile_phone,fax,md5checksum) VALUES
  (1,1,5,'info@acme.example','http://127.0.0.1:8089/web/acme.html','+49 511 100','+49 170 100','+49 511 101','c1'),
  (2,2,6,'post@borealis.example','http://127.0.0.1:8089/web/borealis.html','+47 22 200','','+47 22 201','c2'),
  (3,3,7,'hello@cobalt.example','http://127.0.0.1:8089/web/cobalt.html','+44 20 300','+44 77 300','','c3'),
  (4,4,NULL,'contact@delta.example','http://127.0.0.1:8089/web/delta.html','+33 1 400','','','c4');
INSERT INTO product_categories (_id,id,parent_id,name,label,hierarchy,searchtext,sorttext,productjoinsdirect,exhibitorjoinsdirect,productjoinshierarchical,exhibitorjoinshierarchical,md5checksum) VALUES
  (1,1,NULL,'cat1','Automation','Automation','Automation Automation','Automation',0,0,3,2,'pc1'),
  (2,2,1,'cat2','Robots','Automation > Robots','Robots Automation > Robots','Robots',2,1,2,1,'pc2'),
  (3,3,1,'cat3','Software','Automation > Software','Software Automation > Software','Software',1,1,1,1,'pc3'),
  (4,4,NULL,'cat4','Energy','Energy','Energy Energy','Energy',0,0,1,1,'pc4'),
  (5,5,4,'cat5','Storage','Energy > Storage','Storage Energy > Storage','Storage',1,1,1,1,'pc5'),
  (6,6,NULL,'cat6','Media','Media','Media Media','Media',1,1,1,1,'pc6');
INSERT INTO product_categories_ft (id,label,searchtext,md5checksum) VALUES
  (1,'Automation','Automation Automation','pc1'),
  (2,'Robots','Robots Automation > Robots','pc2'),
  (3,'Software','Software Automation > Software','pc3'),
  (4,'Energy','Energy Energy','pc4'),
  (5,'Storage','Storage Energy > Storage','pc5'),
  (6,'Media','Media Media','pc6');
INSERT INTO prodcat_exhi (product_category_id,exhibitor_id,md5checksum) VALUES
  (2,1,'pe2_1'),
  (3,3,'pe3_3'),
  (5,2,'pe5_2'),
  (6,4,'pe6_4');
INSERT INTO prodcat_product (product_category_id,product_id,md5checksum) VALUES
  (2,1,'pp2_1'),
  (2,2,'pp2_2'),
  (3,4,'pp3_4'),
  (5,3,'pp5_3'),
  (6,5,'pp6_5');
INSERT INTO products (_id,id,legacyid,name,description,image_uri,url,exhibitor_id,exhibitor_legacyid,exhibitor_name,exhibitor_short_name,area_name,area_legacyid,poi_name,booth_id,floor,x,y,product_is_new,product_is_exhibited,product_is_special_offer,product_categories,searchtext,md5checksum) VALUES
  (1,1,'PR001','Gripper G2','Two-finger electric gripper, 5 kg payload.','http://127.0.0.1:8089/images/product1.png','http://127.0.0.1:8089/web/acme.html',1,'EX001','Acme Robotics GmbH','Acme Robotics','Hall 1','H1','A01',101,0,554520.0,5796717.5,'false','true','false','Robots','Gripper G2 Acme Robotics Two-finger electric gripper, 5 kg payload.','p1'),
  (2,2,'PR002','Cobot Arm C6','Six-axis arm that works next to people.','http://127.0.0.1:8089/images/product2.png','http://127.0.0.1:8089/web/acme.html',1,'EX001','Acme Robotics GmbH','Acme Robotics','Hall 1','H1','A01',101,0,554520.0,5796717.5,'true','true','false','Robots','Cobot Arm C6 Acme Robotics Six-axis arm that works next to people.','p2'),
  (3,3,'PR003','PowerWall Pro','Battery storage for offices, 40 kWh.','http://127.0.0.1:8089/images/product3.png','http://127.0.0.1:8089/web/borealis.html',2,'EX002','Borealis Energy AS','Borealis Energy','Hall 1','H1','A02',102,0,554550.0,5796717.5,'false','true','true','Storage','PowerWall Pro Borealis Energy Battery storage for offices, 40 kWh.','p3'),
  (4,4,'PR004','Cobalt Route','Route planning for delivery fleets.','http://127.0.0.1:8089/images/product4.png','http://127.0.0.1:8089/web/cobalt.html',3,'EX003','Cobalt Software Ltd','Cobalt Software','Hall 1 Upper floor','H1U','B01',201,1,554520.0,5796717.5,'false','true','false','Software','Cobalt Route Cobalt Software Route planning for delivery fleets.','p4'),
  (5,5,'PR005','Delta Live','Live streaming kit for stages.','http://127.0.0.1:8089/images/product5.png','http://127.0.0.1:8089/web/delta.html',4,'EX004','Delta Media SAS','Delta Media','Hall 1 Upper floor','H1U','B02',202,1,554550.0,5796717.5,'true','true','false','Media','Delta Live Delta Media Live streaming kit for stages.','p5');
INSERT INTO products_ft (id,legacyid,name,searchtext,md5checksum) VALUES
  (1,'PR001','Gripper G2','Gripper G2 Acme Robotics Two-finger electric gripper, 5 kg payload.','p1'),
  (2,'PR002','Cobot Arm C6','Cobot Arm C6 Acme Robotics Six-axis arm that works next to people.','p2'),
  (3,'PR003','PowerWall Pro','PowerWall Pro Borealis Energy Battery storage for offices, 40 kWh.','p3'),
  (4,'PR004','Cobalt Route','Cobalt Route Cobalt Software Route planning for delivery fleets.','p4'),
  (5,'PR005','Delta Live','Delta Live Delta Media Live streaming kit for stages.','p5');
INSERT INTO trademarks (_id,name,company_name,searchtext,logo,md5checksum) VALUES
  (1,'GripRight','Acme Robotics GmbH','GripRight Acme Robotics GmbH','','t1'),
  (2,'CobotOne','Acme Robotics GmbH','CobotOne Acme Robotics GmbH','','t2'),
  (3,'NordVolt','Borealis Energy AS','NordVolt Borealis Energy AS','','t3'),
  (4,'RouteWise','Cobalt Software Ltd','RouteWise Cobalt Software Ltd','','t4');
INSERT INTO trademarks_ft (id,name,company_name,searchtext,logo,md5checksum) VALUES
  (1,'GripRight','Acme Robotics GmbH','GripRight Acme Robotics GmbH','','t1'),
  (2,'CobotOne','Acme Robotics GmbH','CobotOne Acme Robotics GmbH','','t2'),
  (3,'NordVolt','Borealis Energy AS','NordVolt Borealis Energy AS','','t3'),
  (4,'RouteWise','Cobalt Software Ltd','RouteWise Cobalt Software Ltd','','t4');
INSERT INTO trademark_exhi (trademark_id,exhibitor_id,md5checksum) VALUES
  (1,1,'te1'),
  (2,1,'te2'),
  (3,2,'te3'),
  (4,3,'te4'),
  (3,4,'te5');
INSERT INTO event_types (_id,id,label,label_plural,hierarchy,md5checksum) VALUES
  (1,1,'Keynote','Keynotes','Conference','et1'),
  (2,2,'Workshop','Workshops','Conference/Workshops','et2'),
  (3,3,'Guided tour','Guided tours','Fair','et3'),
  (4,4,'Panel','Panels','Conference/Panels','et4');
INSERT INTO events (_id,id,legacyid,parent_id,type_id,name,sub_title,description,company_name,speakers,language,track,location,url,image_uri,fee,sponsor,simultaneous_translation,micro_app,start_date,end_date,start_time_valid,end_time_valid,day,sort_startday,sort_endday,sort_time,geo_id,area_name,area_legacyid,poi_name,x,y,floor,searchtext,md5checksum) VALUES
  (1,1,'EV001',NULL,3,'Robotics hall tour','Meet the makers','A walk past the robotics booths of Hall 1.','Acme Robotics GmbH','','en','','A01','http://127.0.0.1:8089/web/ev1.html','','free','','false','false','2027-03-16 10:00:00','2027-03-16 11:00:00',1,1,'2027-03-16',20270316,20270316,1000,101,'Hall 1','H1','A01',554520.0,5796717.5,0,'Robotics hall tour Meet the makers Acme Robotics GmbH ','ev1'),
  (2,2,'EV002',NULL,1,'Opening of the fair','','Welcome by the organisers.','','','en','','Conference room Alpha','http://127.0.0.1:8089/web/ev2.html','','free','','false','false','2027-03-16 09:00:00','2027-03-16 09:30:00',1,1,'2027-03-16',20270316,20270316,900,210,'Hall 1 Upper floor','H1U','Conference room Alpha',554582.5,5796722.5,1,'Opening of the fair   ','ev2'),
  (3,3,'EV003',NULL,3,'Energy storage tour','','Visit the storage exhibitors.','Borealis Energy AS','','en','','A02','http://127.0.0.1:8089/web/ev3.html','','free','','false','false','2027-03-17 14:00:00','2027-03-17 15:00:00',1,1,'2027-03-17',20270317,20270317,1400,102,'Hall 1','H1','A02',554550.0,5796717.5,0,'Energy storage tour  Borealis Energy AS ','ev3');
INSERT INTO sessions (_id,id,legacyid,parent_id,type_id,type_name,name,sub_title,description,company_name,speakers,language,track,location,url,image_uri,fee,sponsor,simultaneous_translation,micro_app,start_date,end_date,start_time_valid,end_time_valid,day,sort_startday,sort_endday,sort_time,geo_id,area_name,area_legacyid,poi_name,x,y,floor,searchtext,md5checksum) VALUES
  (11,11,'SE011',NULL,1,'Keynote','Automation day','Keynote session','Keynotes about robots in small factories.','Acme Robotics GmbH','Anna Berg, Ben Carter','en','','Conference room Alpha','http://127.0.0.1:8089/web/se11.html','','free','','false','false','2027-03-16 10:00:00','2027-03-16 12:00:00',1,1,'2027-03-16',20270316,20270316,1000,210,'Hall 1 Upper floor','H1U','Conference room Alpha',554582.5,5796722.5,1,'Automation day Keynote session Acme Robotics GmbH Anna Berg, Ben Carter','se11'),
  (12,12,'SE012',NULL,4,'Panel','Energy and media panel','Panel session','Storage, streaming and the fair of the future.','Borealis Energy AS','Chloe Dubois','en','cgc','Conference room Alpha','http://127.0.0.1:8089/web/se12.html','','free','','false','false','2027-03-17 13:00:00','2027-03-17 15:00:00',1,1,'2027-03-17',20270317,20270317,1300,210,'Hall 1 Upper floor','H1U','Conference room Alpha',554582.5,5796722.5,1,'Energy and media panel Panel session Borealis Energy AS Chloe Dubois','se12');
INSERT INTO talks (_id,id,legacyid,parent_id,type_id,name,sub_title,description,company_name,speakers,language,track,location,url,image_uri,fee,sponsor,simultaneous_translation,micro_app,start_date,end_date,start_time_valid,end_time_valid,day,sort_startday,sort_endday,sort_time,geo_id,area_name,area_legacyid,poi_name,x,y,floor,searchtext,md5checksum) VALUES
  (21,21,'TA021',11,1,'Robots for small factories','','How a cobot pays off in one year.','Acme Robotics GmbH','Anna Berg','en','','Conference room Alpha','http://127.0.0.1:8089/web/ta21.html','','free','','false','false','2027-03-16 10:00:00','2027-03-16 10:45:00',1,1,'2027-03-16',20270316,20270316,1000,210,'Hall 1 Upper floor','H1U','Conference room Alpha',554582.5,5796722.5,1,'Robots for small factories  Acme Robotics GmbH Anna Berg','ta21'),
  (22,22,'TA022',11,2,'Planning a warehouse with software','','Live demo of route planning.','Cobalt Software Ltd','Ben Carter','en','','Conference room Alpha','http://127.0.0.1:8089/web/ta22.html','','free','','false','false','2027-03-16 11:00:00','2027-03-16 11:45:00',1,1,'2027-03-16',20270316,20270316,1100,210,'Hall 1 Upper floor','H1U','Conference room Alpha',554582.5,5796722.5,1,'Planning a warehouse with software  Cobalt Software Ltd Ben Carter','ta22'),
  (23,23,'TA023',12,4,'Batteries in office buildings','','Panel on storage.','Borealis Energy AS','Chloe Dubois','en','cgc','Conference room Alpha','http://127.0.0.1:8089/web/ta23.html','','free','','false','false','2027-03-17 13:00:00','2027-03-17 13:45:00',1,1,'2027-03-17',20270317,20270317,1300,210,'Hall 1 Upper floor','H1U','Conference room Alpha',554582.5,5796722.5,1,'Batteries in office buildings  Borealis Energy AS Chloe Dubois','ta23'),
  (24,24,'TA024',12,2,'Streaming a fair','','Workshop on live video.','Delta Media SAS','Chloe Dubois, Anna Berg','en','cgc','Conference room Alpha','http://127.0.0.1:8089/web/ta24.html','','free','','false','false','2027-03-17 14:00:00','2027-03-17 15:00:00',1,1,'2027-03-17',20270317,20270317,1400,210,'Hall 1 Upper floor','H1U','Conference room Alpha',554582.5,5796722.5,1,'Streaming a fair  Delta Media SAS Chloe Dubois, Anna Berg','ta24');
INSERT INTO events_ft (id,name,start_date,end_date,type_id,description,company_name,legacyid,searchtext,md5checksum) VALUES
  (1,'Robotics hall tour','2027-03-16 10:00:00','2027-03-16 11:00:00',3,'A walk past the robotics booths of Hall 1.','Acme Robotics GmbH','EV001','Robotics hall tour Meet the makers Acme Robotics GmbH ','ev1'),
  (2,'Opening of the fair','2027-03-16 09:00:00','2027-03-16 09:30:00',1,'Welcome by the organisers.','','EV002','Opening of the fair   ','ev2'),
  (3,'Energy storage tour','2027-03-17 14:00:00','2027-03-17 15:00:00',3,'Visit the storage exhibitors.','Borealis Energy AS','EV003','Energy storage tour  Borealis Energy AS ','ev3');
INSERT INTO persons (_id,id,salutation,title,firstname,lastname,company,position,description,image_uri,city,country,email,phone,mobile_phone,fax,url,track,exhibitor_id,product_id,searchtext,md5checksum) VALUES
  (1,1,'Ms','Dr.','Anna','Berg','Acme Robotics GmbH','Head of research','Anna works as head of research at Acme Robotics GmbH.','http://127.0.0.1:8089/images/person1.png','Hannover','Germany','anna.berg@example.org','+49 511 501','','','http://127.0.0.1:8089/web/person1.html','',1,NULL,'Anna Berg Acme Robotics GmbH Head of research','pe1'),
  (2,2,'Mr','','Ben','Carter','Cobalt Software Ltd','Product manager','Ben works as product manager at Cobalt Software Ltd.','http://127.0.0.1:8089/images/person2.png','Hannover','Germany','ben.carter@example.org','+49 511 502','','','http://127.0.0.1:8089/web/person2.html','',3,NULL,'Ben Carter Cobalt Software Ltd Product manager','pe2'),
  (3,3,'Ms','Prof.','Chloe','Dubois','Delta Media SAS','Director','Chloe works as director at Delta Media SAS.','http://127.0.0.1:8089/images/person3.png','Hannover','Germany','chloe.dubois@example.org','+49 511 503','','','http://127.0.0.1:8089/web/person3.html','cgc',4,NULL,'Chloe Dubois Delta Media SAS Director','pe3'),
  (5,5,'Mr','','Erik','Larsen','Acme Robotics GmbH','Sales','Erik works as sales at Acme Robotics GmbH.','http://127.0.0.1:8089/images/person5.png','Hannover','Germany','erik.larsen@example.org','+49 511 505','','','http://127.0.0.1:8089/web/person5.html','',1,NULL,'Erik Larsen Acme Robotics GmbH Sales','pe5'),
  (6,6,'Ms','','Ingrid','Holm','Borealis Energy AS','Sales','Ingrid works as sales at Borealis Energy AS.','http://127.0.0.1:8089/images/person6.png','Hannover','Germany','ingrid.holm@example.org','+49 511 506','','','http://127.0.0.1:8089/web/person6.html','',2,NULL,'Ingrid Holm Borealis Energy AS Sales','pe6'),
  (7,7,'Mr','','Tom','Reed','Cobalt Software Ltd','Support','Tom works as support at Cobalt Software Ltd.','http://127.0.0.1:8089/images/person7.png','Hannover','Germany','tom.reed@example.org','+49 511 507','','','http://127.0.0.1:8089/web/person7.html','',3,NULL,'Tom Reed Cobalt Software Ltd Support','pe7');
INSERT INTO persons_ft (id,firstname,lastname,company,position,image_uri,searchtext,md5checksum) VALUES
  (1,'Anna','Berg','Acme Robotics GmbH','Head of research','http://127.0.0.1:8089/images/person1.png','Anna Berg Acme Robotics GmbH Head of research','pe1'),
  (2,'Ben','Carter','Cobalt Software Ltd','Product manager','http://127.0.0.1:8089/images/person2.png','Ben Carter Cobalt Software Ltd Product manager','pe2'),
  (3,'Chloe','Dubois','Delta Media SAS','Director','http://127.0.0.1:8089/images/person3.png','Chloe Dubois Delta Media SAS Director','pe3'),
  (5,'Erik','Larsen','Acme Robotics GmbH','Sales','http://127.0.0.1:8089/images/person5.png','Erik Larsen Acme Robotics GmbH Sales','pe5'),
  (6,'Ingrid','Holm','Borealis Energy AS','Sales','http://127.0.0.1:8089/images/person6.png','Ingrid Holm Borealis Energy AS Sales','pe6'),
  (7,'Tom','Reed','Cobalt Software Ltd','Support','http://127.0.0.1:8089/images/person7.png','Tom Reed Cobalt Software Ltd Support','pe7');
INSERT INTO talks_persons (talk_id,person_id,md5checksum) VALUES
  (21,1,'tp21_1'),
  (22,2,'tp22_2'),
  (23,3,'tp23_3'),
  (24,3,'tp24_3'),
  (24,1,'tp24_1');
INSERT INTO sessions_persons (session_id,person_id,md5checksum) VALUES
  (11,1,'sp11_1'),
  (11,2,'sp11_2'),
  (12,3,'sp12_3');
INSERT INTO m2n (_id,gleft_id,gright_id,leftclass,rightclass,gtype_id,type_name,md5checksum) VALUES
  (1,11,1,'ConferenceSession','Exhibitor',1,'','m1'),
  (2,11,3,'ConferenceSession','Exhibitor',1,'','m2'),
  (3,12,2,'ConferenceSession','Exhibitor',1,'','m3'),
  (4,12,4,'ConferenceSession','Exhibitor',1,'','m4'),
  (5,1,5,'Exhibitor','PersonConcerned',1,'','m5'),
  (6,2,6,'Exhibitor','PersonConcerned',1,'','m6'),
  (7,3,7,'Exhibitor','PersonConcerned',1,'','m7'),
  (8,1,21,'PersonConcerned','Talk',1,'','m8'),
  (9,2,22,'PersonConcerned','Talk',1,'','m9'),
  (10,3,23,'PersonConcerned','Talk',1,'','m10'),
  (11,3,24,'PersonConcerned','Talk',1,'','m11'),
  (12,1,24,'PersonConcerned','Talk',1,'','m12'),
  (13,1,21,'LibraryEntry','Talk',1,'paperAbstract','m13'),
  (14,2,23,'LibraryEntry','Talk',1,'paperAbstract','m14'),
  (15,5,1,'PersonConcerned','Talk',1,'','m15'),
  (16,6,3,'PersonConcerned','Talk',1,'','m16');
INSERT INTO library_entries (id,legacyid,title,category,authors,institutions,symposium,description,keywords,searchtext,sorttext,md5checksum) VALUES
  (1,'LE001','Cobots in small-batch production','Robotics','A. Berg','Acme Research Lab','Automation day','Field study in twelve factories.','cobot; robot','Cobots in small-batch production A. Berg Acme Research Lab cobot; robot','Cobots in small-batch production','le1'),
  (2,'LE002','Storage sizing for offices','Energy','C. Dubois; I. Holm','Borealis Institute','Energy panel','Rules of thumb for battery size.','battery; storage','Storage sizing for offices C. Dubois; I. Holm Borealis Institute battery; storage','Storage sizing for offices','le2');
INSERT INTO library_entries_ft (id,title,category,authors,institutions,searchtext) VALUES
  (1,'Cobots in small-batch production','Robotics','A. Berg','Acme Research Lab','Cobots in small-batch production A. Berg Acme Research Lab cobot; robot'),
  (2,'Storage sizing for offices','Energy','C. Dubois; I. Holm','Borealis Institute','Storage sizing for offices C. Dubois; I. Holm Borealis Institute battery; storage');
INSERT INTO facilities (_id,id,legacyid,poi_legacyid,name,label,type,hierarchy,sorttext,area_name,area_description,area_legacyid,geo_id,x,y,floor,invisible,md5checksum) VALUES
  (110,110,'FA110','F110','Restaurant Lakeside','Restaurants','restaurant','Services > Restaurants','Restaurant Lakeside','Hall 1','Hot meals 11-15 h.','H1',110,554525.0,5796747.5,0,0,'f110'),
  (111,111,'FA111','F111','Toilets Hall 1','Toilets','toilet','Services > Toilets','Toilets Hall 1','Hall 1','Also accessible.','H1',111,554580.0,5796747.5,0,0,'f111'),
  (210,210,'FA210','F210','Conference room Alpha','Conference rooms','conference','Services > Conference rooms','Conference room Alpha','Hall 1 Upper floor','120 seats.','H1U',210,554582.5,5796722.5,1,0,'f210'),
  (211,211,'FA211','F211','Info desk','Information','info','Services > Information','Info desk','Hall 1 Upper floor','Lost and found, maps.','H1U',211,554520.0,5796747.5,1,0,'f211');
INSERT INTO map_items (id,geo_id,featuretype,featuresubtype,label,label_detail,floor,x,y,minx,miny,maxx,maxy,md5checksum) VALUES
  (900,900,5,0,'P1 Parking','',NULL,554650.0,5796720.0,554620.0,5796700.0,554680.0,5796740.0,'mi900'),
  (10,10,0,0,'Hall 1','',0,554550.0,5796730.0,554500.0,5796700.0,554600.0,5796760.0,'mi10'),
  (20,20,0,0,'Hall 1 Upper floor','',1,554550.0,5796730.0,554500.0,5796700.0,554600.0,5796760.0,'mi20'),
  (101,101,6,0,'A01','Acme Robotics',0,554520.0,5796717.5,554510.0,5796710.0,554530.0,5796725.0,'mi101'),
  (102,102,6,0,'A02','Borealis Energy',0,554550.0,5796717.5,554540.0,5796710.0,554560.0,5796725.0,'mi102'),
  (103,103,6,0,'A03','Cobalt Software',0,554580.0,5796717.5,554570.0,5796710.0,554590.0,5796725.0,'mi103'),
  (110,110,7,1,'Restaurant Lakeside','',0,554525.0,5796747.5,554510.0,5796740.0,554540.0,5796755.0,'mi110'),
  (111,111,7,2,'Toilets Hall 1','',0,554580.0,5796747.5,554570.0,5796740.0,554590.0,5796755.0,'mi111'),
  (201,201,6,0,'B01','Cobalt Software',1,554520.0,5796717.5,554510.0,5796710.0,554530.0,5796725.0,'mi201'),
  (202,202,6,0,'B02','Delta Media',1,554550.0,5796717.5,554540.0,5796710.0,554560.0,5796725.0,'mi202'),
  (210,210,7,4,'Conference room Alpha','',1,554582.5,5796722.5,554570.0,5796710.0,554595.0,5796735.0,'mi210'),
  (211,211,7,3,'Info desk','',1,554520.0,5796747.5,554510.0,5796740.0,554530.0,5796755.0,'mi211');
INSERT INTO tours (id,name,description,duration_text,tour_number,md5checksum) VALUES
  (1,'Robotics highlights','The robot makers of Hall 1.','45 min','1','to1'),
  (2,'Energy and software','From storage to route planning.','30 min','2','to2');
INSERT INTO tourpoints (id,name,description,type,objectid,area_legacyid,area_name,geo_id,location_name,x,y,z,floor,md5checksum) VALUES
  (1,'Acme Robotics','Stop 1 of Robotics highlights.','exhibitor',1,'H1','Hall 1',101,'A01',554520.0,5796717.5,0.0,0,'tp1'),
  (2,'Cobot Arm C6','Stop 2 of Robotics highlights.','product',2,'H1','Hall 1',101,'A01',554520.0,5796717.5,0.0,0,'tp2'),
  (3,'Robots for small factories','Stop 3 of Robotics highlights.','talk',21,'H1U','Hall 1 Upper floor',210,'Conference room Alpha',554582.5,5796722.5,1.0,1,'tp3'),
  (4,'Borealis Energy','Stop 1 of Energy and software.','exhibitor',2,'H1','Hall 1',102,'A02',554550.0,5796717.5,0.0,0,'tp4'),
  (5,'Cobalt Software','Stop 2 of Energy and software.','exhibitor',3,'H1U','Hall 1 Upper floor',201,'B01',554520.0,5796717.5,1.0,1,'tp5');
INSERT INTO tours_tourpoints (tour_id,tourpoint_id,tourpoint_index,md5checksum) VALUES
  (1,1,0,'tt1'),
  (1,2,1,'tt2'),
  (1,3,2,'tt3'),
  (2,4,0,'tt4'),
  (2,5,1,'tt5');
INSERT INTO sponsoring_items (id,name,claim,picture,action_type,resource_link,md5checksum) VALUES
  (1,'Acme Robotics','Robots for everyone','iVBORw0KGgoAAAANSUhEUgAAACAAAAAICAIAAAAX52r4AAAAFklEQVR4nGM4YaNBU8QwasGoBYPfAgBtsSwQIEY38AAAAABJRU5ErkJggg==','showexternalhtmlpageinbrowser','http://127.0.0.1:8089/web/acme.html','si1');
INSERT INTO sponsoring_attributes (id,sponsored_item_id,keyword,md5checksum) VALUES
  (1,1,'robot','sa1'),
  (2,1,'gripper','sa2');
INSERT INTO jobcategories (id,label,hierarchy,job_offer_count,md5checksum) VALUES
  (1,'Engineering','Engineering',2,'jc1'),
  (2,'Sales','Sales',1,'jc2');
INSERT INTO joboffers (id,legacyid,title,short_description,description,division,salary,career_level,employment_type,joining_date,tags,date_published,date_last_updated,job_location_city,job_location_country,job_location_zip,logo_image_url,exhibitor_id,searchtext,md5checksum) VALUES
  (1,'JO001','Robotics engineer','Build grippers.','Build grippers. Full time, start in spring.','R&D','','Professional','full time','2027-04-01','fair','2027-02-01','2027-03-01','Hannover','','','http://127.0.0.1:8089/logos/acme.png',1,'Robotics engineer Build grippers. Hannover','jo1'),
  (2,'JO002','Software developer','Route planning in Java.','Route planning in Java. Full time, start in spring.','R&D','','Professional','full time','2027-04-01','fair','2027-02-01','2027-03-01','London','','','http://127.0.0.1:8089/logos/cobalt.png',3,'Software developer Route planning in Java. London','jo2'),
  (3,'JO003','Sales manager','Sell storage in the north.','Sell storage in the north. Full time, start in spring.','Sales','','Professional','full time','2027-04-01','fair','2027-02-01','2027-03-01','Oslo','','','http://127.0.0.1:8089/logos/borealis.png',2,'Sales manager Sell storage in the north. Oslo','jo3');
INSERT INTO joboffers_ft (id,title,searchtext,md5checksum) VALUES
  (1,'Robotics engineer','Robotics engineer Build grippers. Hannover','jo1'),
  (2,'Software developer','Software developer Route planning in Java. London','jo2'),
  (3,'Sales manager','Sales manager Sell storage in the north. Oslo','jo3');
INSERT INTO joboffers_jobcategories (job_offer_id,job_category_id,md5checksum) VALUES
  (1,1,'jj1'),
  (2,1,'jj2'),
  (3,2,'jj3');
INSERT INTO joboffers_persons (job_offer_id,job_category_id,md5checksum) VALUES
  (1,5,'jp1'),
  (3,6,'jp3');
