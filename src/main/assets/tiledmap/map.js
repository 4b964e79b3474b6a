 // The app: NativeSupport.featureSelected(legacyId), NativeSupport.featureUnselected();
 // it calls selectFeatureFromNative(legacyId, center) and removeMarker(). A facility is found by
 // its legacy id or by the POI legacy id in data-poi.
 function select(id) {
  var all = document.querySelectorAll('.f');
  for (var i = 0; i < all.length; i++) all[i].className = id && (all[i].id == id || all[i].getAttribute('data-poi') == id) ? 'f sel' : 'f';
  return document.querySelector('.f.sel');
 }
 function selectFeatureFromNative(id, center) {
  var f = select(id);
  if (f && center) f.scrollIntoView();
 }
 function removeMarker() { select(null); }
 function tap(id) {
  if (document.getElementById(id).className == 'f sel') {
   removeMarker();
   if (window.NativeSupport) NativeSupport.featureUnselected();
  } else {
   select(id);
   if (window.NativeSupport) NativeSupport.featureSelected(id);
  }
 }
