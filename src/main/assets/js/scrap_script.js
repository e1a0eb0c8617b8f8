// Scrapes the provider page with the selectors of res/raw/queries; the card it builds is the
// script's value, which JSWebView reads. The page sets parameters, selectors, selectorsKeys, cuisineImagesYelp,
// cuisineImagesEat24 and websitesLogos before this runs. A selector "css@attr" reads that
// attribute of the first match, a plain "css" its text.
(function () {
    var tile = {};
    var info = parameters.output_information;
    if (!isNil(info)) {
        for (var key in info) {
            tile[key] = info[key];
        }
    }
    for (var i = 0; i < selectorsKeys.length; i++) {
        var name = selectorsKeys[i];
        var parts = selectors[name].split('@');
        var element = jQuery(parts[0]).first();
        if (element.length === 0) {
            continue;
        }
        var value = parts.length > 1 ? element.attr(parts[1]) : element.text();
        if (!isNil(value) && value.trim() !== '') {
            tile[name] = value.trim();
        }
    }
    if (!isNil(tile.href) && tile.href.indexOf('http') !== 0) {
        tile.href = new URL(tile.href, window.location.href).href;
    }
    if (isNil(tile.href)) {
        tile.href = window.location.href;
    }
    tile.source = parameters.provider;
    if (isNil(tile.title) && !isNil(parameters.title)) {
        tile.title = parameters.title;
    }
    tile.name = tile.title;
    if (isNil(tile.img)) {
        var keywords = isNil(parameters.keywords) ? '' : String(parameters.keywords).toLowerCase();
        var images = parameters.provider === 'eat24' ? cuisineImagesEat24 : cuisineImagesYelp;
        var list = images[keywords] || images['other'];
        if (!isNil(list) && list.length > 0) {
            tile.img = list[0];
        }
        var host = window.location.hostname.replace(/^www\./, '');
        if (!isNil(websitesLogos[host])) {
            tile.img = websitesLogos[host];
        }
    }
    return tile;
})();
