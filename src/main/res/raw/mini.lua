-- The base script: device helpers for the app.

-- Quirks of the device named by key, as JSON; nil keeps the app's own guess.
function override_device_quirks(key)
    return nil
end
