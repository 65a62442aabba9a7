// Placeholder: the library this page names is not bundled here; the page scripts above do not need it.
